/*
 * Reads the file path and one-based caret line of a workbench window's active editor, for use as
 * command arguments.
 */
package com.solrotia.getrealchange.utils;

import java.io.File;
import java.net.URI;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;

public class EditorTextUtils {
	public static String getActiveFilename(IWorkbenchWindow window) {
		IWorkbenchPage activePage = window.getActivePage();
		IEditorInput input = activePage.getActiveEditor().getEditorInput();
		// Workspace files give a portable path string, which uses forward slashes.
		IPath path = (input instanceof FileEditorInput) ? ((FileEditorInput) input).getPath() : null;
		if (path != null) {
			return path.toPortableString();
		}
		try {
			// Files opened from outside the workspace are resolved from their URI. new File(uri)
			// throws IllegalArgumentException for a non-file URI; that exception is caught so the
			// fallbacks below still run.
			URI uri = (input instanceof FileStoreEditorInput)?
				((FileStoreEditorInput) input).getURI():
				null;
			if (uri != null) {
				return new File(uri).getAbsolutePath();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		// Last fallbacks: the tooltip text if it names an existing file, otherwise the bare input
		// name.
		String toolTipText = input.getToolTipText();
		if (new File(toolTipText).exists()) {
			return toolTipText;
		}
		return input.getName();
	}
	
	public static long getCurrentEditorLine(IWorkbenchWindow window) {
		IWorkbenchPage activePage = window.getActivePage();
		IEditorPart editor = activePage.getActiveEditor();
		if (editor instanceof ITextEditor) {
			ISelectionProvider selectionProvider = ((ITextEditor) editor)
					.getSelectionProvider();
			ISelection selection = selectionProvider.getSelection();
			if (selection instanceof ITextSelection) {
				ITextSelection textSelection = (ITextSelection) selection;
				// Selection lines are zero-based, so a caret on the first line yields 1. A result
				// of -1 means there is no text editor or no text selection.
				return 1 + textSelection.getStartLine();
			}
		}
		return -1;
	}
}
