package com.solrotia.getrealchange;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import workbench.Workbench;

public class GetRealChangeTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private File file;

	@Before
	public void setUp() throws Exception {
		// This runs before any action, because PluginUtils resolves script paths from user.home on
		// every call.
		System.setProperty("user.home", folder.newFolder("home").getPath());
		File repository = folder.newFolder("repository");
		file = new File(repository, "a.txt");
		// This needs sh and git on the PATH. waitFor blocks until the commits exist.
		new ProcessBuilder("sh", "-c", "git init -q && git config user.name Tester && git config user.email t@example.com"
				+ " && printf 'one\\ntwo\\nthree\\n' > a.txt && git add a.txt && git commit -qm 'first change'"
				+ " && printf 'one\\nTWO\\nthree\\n' > a.txt && git commit -qam 'second change'").directory(repository)
				.inheritIO().start().waitFor();
	}

	@Test
	public void changeNamesTheCommitThatChangedTheLine() throws Exception {
		String dialog = runAction("Get Real Change", file, 2);
		assertTrue(dialog, dialog.contains("second change"));
		assertFalse(dialog, dialog.contains("first change") || dialog.contains("[error]"));
	}

	@Test
	public void changeFindsAFileWhosePathHasSpaces() throws Exception {
		File spaced = new File(folder.getRoot(), "my repository");
		// Renaming moves a.txt as well, so the test builds the new path rather than reusing file.
		assertTrue(file.getParentFile().renameTo(spaced));
		String dialog = runAction("Get Real Change", new File(spaced, "a.txt"), 2);
		assertTrue(dialog, dialog.contains("second change"));
	}

	@Test
	public void compareAlsoShowsTheDiffOfTheChange() throws Exception {
		String dialog = runAction("Compare", file, 2);
		assertTrue(dialog, dialog.contains("second change") && dialog.contains("+TWO"));
		assertFalse(dialog, dialog.contains("[error]"));
	}

	@Test
	public void fileOutsideARepositoryShowsGitsError() throws Exception {
		File outside = folder.newFile("outside.txt");
		String dialog = runAction("Get Real Change", outside, 1);
		// The "[error]" prefix shows the message came from an error dialog, set by read.
		assertTrue(dialog, dialog.startsWith("[error]") && dialog.contains("not a git repository"));
	}

	/** Runs plugin.xml's action as the workbench does and returns the text of the dialog that it opens. */
	private String runAction(String action, File file, int line) throws Exception {
		Shell shell = Workbench.open(file.getPath(), line, action);
		Display display = shell.getDisplay();
		StringBuilder dialog = new StringBuilder();
		// Every 100 ms the timer reads each child shell and then closes it. It schedules itself
		// again only while nothing has been read.
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell child : shell.getShells()) {
					read(child, dialog);
					child.close();
				}
				if (dialog.length() == 0) {
					display.timerExec(100, this);
				}
			}
		});
		// Timers and asyncExec dialogs run only while events are dispatched, so the loop pumps
		// them for up to 60 s. If it times out, an empty string is returned.
		long end = System.currentTimeMillis() + 60000;
		while (dialog.length() == 0 && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		shell.dispose();
		return dialog.toString();
	}

	private static void read(Control control, StringBuilder text) {
		if (control instanceof Label) {
			Label label = (Label) control;
			// An error dialog is recognised by comparing the label's image with the system error
			// icon.
			text.append(label.getImage() == control.getDisplay().getSystemImage(SWT.ICON_ERROR) ? "[error]" : "");
			text.append(label.getText());
		}
		if (control instanceof Composite) {
			// Recursion picks up labels nested at any depth in the dialog's composites.
			for (Control child : ((Composite) control).getChildren()) {
				read(child, text);
			}
		}
	}
}
