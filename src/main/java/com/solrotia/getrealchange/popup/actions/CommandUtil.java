/*
 * Runs the change or compare script for the active editor's file and caret line as a background
 * job. On success it shows the collected standard output; otherwise it shows the collected error
 * text. The instance is its own CommandExecHandler, so its output and err lists are filled from
 * the command's thread.
 */
package com.solrotia.getrealchange.popup.actions;

import com.solrotia.getrealchange.cli.CommandExecHandler;
import com.solrotia.getrealchange.cli.CommandExecution;
import com.solrotia.getrealchange.utils.CommandType;
import com.solrotia.getrealchange.utils.EditorTextUtils;
import com.solrotia.getrealchange.utils.PluginUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.exec.CommandLine;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IWorkbenchWindow;

public class CommandUtil implements CommandExecHandler {
	private String filePath;
	private String currentLine;
	private IWorkbenchWindow window;
	private List<String> output = new ArrayList<String>();
	private List<String> err = new ArrayList<String>();
	private CommandType commandType;

	public void call(IWorkbenchWindow window, CommandType commandType) {
		this.window = window;
		filePath = EditorTextUtils.getActiveFilename(window);
		// Captured here, before the job starts, as a string such as "12", or "-1" when the active
		// editor has no text selection.
		currentLine = EditorTextUtils.getCurrentEditorLine(window) + "";
		this.commandType = commandType;
		Job job = new Job("Get Real Change") {
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Get Real Change", IProgressMonitor.UNKNOWN);
				runCommand(monitor);
				monitor.done();
				return Status.OK_STATUS;
			}
		};
		job.setUser(true);
		job.setPriority(Job.LONG);
		job.schedule();
	}

	/**
	 * Invoke the change or compare command, depending on the command type
	 */
	private void runCommand(IProgressMonitor monitor) {
		try {
			this.output.clear();
			this.err.clear();
			ExecutorService executor = Executors.newSingleThreadExecutor();
			CommandLine cli;
			switch (commandType) {
			// Only CHANGE_COMPARE builds the compare command; CHANGE and any other value fall
			// through to the change command.
			case CHANGE_COMPARE:
				cli = PluginUtils.getCompareCommand(this.filePath, this.currentLine);
				break;
			default:
				cli = PluginUtils.getChangeCommand(this.filePath, this.currentLine);
				break;
			}
			Future<Long> result = executor.submit(new CommandExecution(this, cli));
			executor.shutdown();
			// wait for the command, cancelling it if the user cancels the job
			while (!result.isDone()) {
				// cancel(true) interrupts the command thread. The check after the loop then
				// returns without showing any dialog.
				if (monitor.isCanceled())
					result.cancel(true);
			}
			if (monitor.isCanceled()) {
				PluginUtils.log("Do nothing as the monitor is cancelled.");
				return;
			}
			// Exit value 0 counts as success; any other value, such as 1 from a failed launch,
			// shows the collected stderr lines instead.
			if (result.get().longValue() == CommandExecution.SUCCESS) {
				PluginUtils.showSuccessDialog(window.getShell(), PluginUtils.listToString(this.output));
			} else {
				PluginUtils.showErrorDialog(window.getShell(), PluginUtils.listToString(this.err));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Stack frames are appended after any error text already collected, so the dialog
			// shows both.
			for (StackTraceElement elem : e.getStackTrace()) {
				this.err.add(elem.toString());
			}
			PluginUtils.showErrorDialog(window.getShell(), PluginUtils.listToString(this.err));
		}
	}

	@Override
	public void onStandardOutput(String msg) {
		PluginUtils.log(msg);
		output.add(msg);
	}

	@Override
	public void onStandardError(String msg) {
		err.add(msg);
	}
}
