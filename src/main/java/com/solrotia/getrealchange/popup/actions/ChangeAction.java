/*
 * Editor context-menu action that runs the plug-in's command for the active editor's workbench
 * window, with subclasses choosing which command by overriding getCommandType. setActiveEditor has
 * to come before run, because window is null until a non-null editor is set.
 */
package com.solrotia.getrealchange.popup.actions;

import com.solrotia.getrealchange.utils.CommandType;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;

public class ChangeAction implements IEditorActionDelegate {
	private IWorkbenchWindow window;

	/**
	 * Override point for subclasses; this class asks for CHANGE.
	 */
	protected CommandType getCommandType() {
		return CommandType.CHANGE;
	}

	@Override
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		// A null editor keeps the window from the previous editor.
		if (targetEditor != null) {
			window = targetEditor.getSite().getWorkbenchWindow();
		}
	}

	@Override
	public void run(IAction action) {
		new CommandUtil().call(window, getCommandType());
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}
}
