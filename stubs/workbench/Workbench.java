/*
 * Stand-in for the Eclipse workbench, the host program that loads the plug-in (no registry serves it).
 * It opens a shell as the workbench window and a text editor on FILE with the caret on LINE, then
 * creates and runs the plugin.xml action whose label or id is ACTION, as the editor's context menu does.
 * Usage: Workbench FILE LINE ACTION
 */
package workbench;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.internal.filesystem.local.LocalFile;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Workbench {
	public static void main(String[] args) throws Exception {
		Shell shell = open(args[0], Integer.parseInt(args[1]), args[2]);
		while (!shell.isDisposed()) {
			if (!shell.getDisplay().readAndDispatch()) {
				shell.getDisplay().sleep();
			}
		}
		System.exit(0);
	}

	public static Shell open(String path, int line, String action) throws Exception {
		File file = new File(path).getAbsoluteFile();
		Shell shell = new Shell(Display.getDefault());
		shell.setText("Workbench");
		shell.open();
		Document document = new Document(Files.readString(file.toPath()));
		TextSelection selection = new TextSelection(document, document.getLineOffset(line - 1), 0);
		FileStoreEditorInput input = new FileStoreEditorInput(new LocalFile(file));
		Class<?>[] parts = { IWorkbenchWindow.class, IWorkbenchPage.class, ITextEditor.class, IEditorSite.class,
				ISelectionProvider.class };
		Object editor = Proxy.newProxyInstance(Workbench.class.getClassLoader(), parts, (proxy, method, arguments) -> {
			switch (method.getName()) {
			case "getShell":
				return shell;
			case "getEditorInput":
				return input;
			case "getSelection":
				return selection;
			default:
				return method.getReturnType().isInstance(proxy) ? proxy : null;
			}
		});
		NodeList actions = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(Workbench.class.getResourceAsStream("/plugin.xml")).getElementsByTagName("action");
		for (int i = 0; i < actions.getLength(); i++) {
			Element element = (Element) actions.item(i);
			if (action.equals(element.getAttribute("label")) || action.equals(element.getAttribute("id"))) {
				IEditorActionDelegate delegate = (IEditorActionDelegate) Class.forName(element.getAttribute("class"))
						.getDeclaredConstructor().newInstance();
				delegate.setActiveEditor(null, (IEditorPart) editor);
				delegate.run(null);
			}
		}
		return shell;
	}
}
