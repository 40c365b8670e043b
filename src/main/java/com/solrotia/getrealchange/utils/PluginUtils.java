/*
 * Static helpers for the plug-in. They build command lines for the two shell scripts in the user's
 * home, send exception traces to a command handler's error stream, and show result dialogs on the
 * UI thread.
 */
package com.solrotia.getrealchange.utils;

import com.solrotia.getrealchange.cli.CommandExecHandler;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import org.apache.commons.exec.CommandLine;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class PluginUtils {
	public static final String TITLE = "Get Real Change";

	public static CommandLine getChangeCommand(String filePath, String line) {
		return getScriptCommand("change.sh", filePath, line);
	}

	public static CommandLine getCompareCommand(String filePath, String line) {
		return getScriptCommand("compare.sh", filePath, line);
	}

	private static CommandLine getScriptCommand(String script, String filePath, String line) {
		// The script is looked up in .getrealchange under the user.home property, which is read
		// again on each call, so a redirected home takes effect without a restart.
		File scriptFile = new File(System.getProperty("user.home"), ".getrealchange/" + script);
		// Quoting is turned off for the path, so it is passed unchanged as one argument even when
		// it contains spaces, as in "my repository/a.txt". The line number uses the default
		// handling.
		return new CommandLine(scriptFile).addArgument(filePath, false).addArgument(line);
	}

	public static void log(String message) {
		System.out.println(message);
	}

	public static String listToString(List<String> lines) {
		return String.join("\n", lines);
	}

	/**
	 * The whole trace goes out as one error callback, so a failure ends up where the command's own
	 * stderr lines go.
	 */
	public static void printTrace(Exception e, CommandExecHandler handler) {
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		handler.onStandardError(trace.toString());
	}

	public static void showSuccessDialog(final Shell shell, final String message) {
		// asyncExec queues the dialog on the display's UI thread, so these helpers can be called
		// from a non-UI thread. They return before the dialog opens.
		shell.getDisplay().asyncExec(new Runnable() {
			public void run() {
				MessageDialog.openInformation(shell, TITLE, message);
			}
		});
	}

	public static void showErrorDialog(final Shell shell, final String message) {
		shell.getDisplay().asyncExec(new Runnable() {
			public void run() {
				MessageDialog.openError(shell, TITLE, message);
			}
		});
	}
}
