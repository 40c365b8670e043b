/*
 * Runs an external command in the user's home directory and returns its exit code. Before running,
 * it makes sure a hidden .getrealchange folder there holds two helper shell scripts. call() is
 * meant to run on an executor thread. Output and error text reach the caller only through the
 * CommandExecHandler given at construction, while the returned Long carries the exit value.
 */
package com.solrotia.getrealchange.cli;

import com.solrotia.getrealchange.utils.PluginUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.concurrent.Callable;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteException;
import org.apache.commons.exec.Executor;
import org.apache.commons.exec.PumpStreamHandler;
import org.apache.commons.exec.ShutdownHookProcessDestroyer;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class CommandExecution implements Callable<Long> {
	public static final int SUCCESS = 0;
	public static final int FAILED = 1;
	public static final String PLUGIN_ID = "com.solrotia.getrealchange";

	private CommandExecHandler handler;
	private CommandLine commandline;

	public CommandExecution(CommandExecHandler handler, CommandLine commandline) {
		this.handler = handler;
		this.commandline = commandline;
	}

	@Override
	public Long call() {
		// Stays FAILED (1) unless execution returns or throws ExecuteException, so an IOException
		// during setup or launch still reports failure.
		Long exitValue = Long.valueOf(FAILED);
		try {
			Executor executor = new DefaultExecutor();
			executor.setProcessDestroyer(new ShutdownHookProcessDestroyer());

			String workingDir = System.getProperty("user.home");
			// Must run before the executable checks below, because those checks look at the
			// scripts this creates.
			setupScriptsInHomedir(workingDir);
			File dir = new File(workingDir);
			// The two scripts are re-marked executable only when the home directory itself is not
			// executable; otherwise their bits are left as they were created.
			if (!dir.canExecute()) {
				dir.setExecutable(true);
				File changeSh = new File(dir, ".getrealchange/change.sh");
				changeSh.setExecutable(true);
				File compareSh = new File(dir, ".getrealchange/compare.sh");
				compareSh.setExecutable(true);
			}
			executor.setWorkingDirectory(dir);
			// PumpStreamHandler takes the standard output stream first and standard error second,
			// so the sink with the true flag receives stdout.
			executor.setStreamHandler(new PumpStreamHandler(new LogCommandOutputStream(handler, true), new LogCommandOutputStream(
					handler, false)));
			exitValue = Long.valueOf(executor.execute(commandline));
		} catch (ExecuteException e) {
			// DefaultExecutor throws this for any exit value other than 0, so a script that exits
			// with 2 makes call() return 2.
			exitValue = Long.valueOf(e.getExitValue());
			e.printStackTrace();
			handler.onStandardError(e.getMessage() + " == ");
			PluginUtils.printTrace(e, handler);
		} catch (IOException e) {
			e.printStackTrace();
			handler.onStandardError(e.getMessage());
			PluginUtils.printTrace(e, handler);
		}
		return exitValue;
	}

	/**
	 * Errors here, including a missing home directory, are reported through the handler and then
	 * swallowed, so call() still goes on to run the command.
	 */
	private void setupScriptsInHomedir(String dir) {
		try {
			File workingDir = new File(dir);
			if (!workingDir.exists()) {
				throw new Exception("Directory does not exist: " + dir);
			}

			File getRealChangeDir = new File(workingDir, ".getrealchange");
			if (!getRealChangeDir.exists() && !getRealChangeDir.mkdirs()) {
				throw new Exception("Could not create directory: " + getRealChangeDir.getAbsolutePath());
			}
			File changeSh = new File(getRealChangeDir, "change.sh");
			// Starts true so that scripts which already exist count as success. The &= keeps a
			// failure from either creation: if change.sh fails and compare.sh succeeds, the result
			// is still false.
			boolean created = true;
			if (!changeSh.exists()) {
				created = createChangeShFile(changeSh);
			}

			File compareSh = new File(getRealChangeDir, "compare.sh");
			if (!compareSh.exists()) {
				created &= createCompareShFile(compareSh);
			}
			if (!created) {
				throw new Exception("Could not perform plugin setup.");
			}
		} catch (Exception e) {
			PluginUtils.printTrace(e, handler);
		}
	}

	private boolean createChangeShFile(File changeSh) {
		// Each script takes the file path as $1 and the line as $2 and passes them to an external
		// tool through tcsh; the two scripts differ only in the tool's flags.
		String[] lines = { "export FILE=$1\n", "export LINE=$2\n",
				"tcsh -c '/opt/solrotia/jgetrealv -l -det $LINE \"$FILE\"'\n" };
		return writeToFile(lines, changeSh);
	}

	private boolean createCompareShFile(File compareSh) {
		String[] lines = { "export FILE=$1\n", "export LINE=$2\n",
				"tcsh -c '/opt/solrotia/jgetrealv -long -details -diff -g $LINE \"$FILE\"'\n" };
		return writeToFile(lines, compareSh);
	}

	private boolean writeToFile(String[] lines, File scriptFile) {
		try {
			FileOutputStream fos = new FileOutputStream(scriptFile);
			for (String line : lines) {
				fos.write(line.getBytes());
			}
			fos.close();
			return scriptFile.setExecutable(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Get the install location for the plugin
	 * 
	 * @param pluginId
	 *            is the id of the plugin
	 * @return the absolute path of the location of the plugin, can be <b>null</b>
	 */
	public static String getPluginDir(String pluginId) {
		try {
			Bundle bundle = Platform.getBundle(pluginId);
			if (bundle == null)
				return null;
			URL pluginURL = FileLocator.resolve(bundle.getEntry("/"));
			String pluginInstallDir = pluginURL.getPath().trim();
			if (pluginInstallDir.length() == 0) {
				return null;
			}
			return pluginInstallDir;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
