/*
 * Opens each dialog without blocking over a shared parent shell and drives it by firing SWT events
 * straight at its widgets. It then checks the files, preferences and broker calls the dialog
 * leaves behind. The helpers find widgets by a depth-first walk and press buttons by label. The
 * conversion test closes message dialogs with a timer that reschedules itself until the parent
 * shell is disposed.
 */
package de.daltalia.mkrug.kallimachos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.daltalia.mk.kall.athen.appDelegation.util.ApplicationUtil;
import de.daltalia.mk.kall.athen.projectExplorer.conversion.DocumentFormatUtil;
import de.daltalia.mk.kall.athen.projectExplorer.conversion.EFormat;
import de.daltalia.mk.kall.athen.projectExplorer.projectDescription.AnnotationProject;
import de.daltalia.mkrug.kallimachos.annotation.editor.wizard.NewProjectWizard;
import de.daltalia.mkrug.kallimachos.annotation.editor.wizard.NewProjectWizardPage;
import de.daltalia.mkrug.kallimachos.annotations.editor.dialogues.DocumentConversionDialog;
import de.daltalia.mkrug.kallimachos.annotations.editor.dialogues.ViewVisibilityDialog;
import de.daltalia.mkrug.kallimachos.example.DialogExample;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives each dialog through its widgets, as a user would; needs a display (Xvfb in CI).
 */
public class DialogsTest {
	/**
	 * Gives each test fresh folders that are deleted afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Display display = Display.getDefault();
	/**
	 * JUnit makes a new instance per test, so each test gets its own parent shell; disposing it
	 * also stops the timer loop in closeMessageDialogs.
	 */
	private final Shell shell = new Shell(display);

	@After
	public void closeShell() {
		shell.dispose();
	}

	@Test
	public void wizardCreatesTheProjectAndAnnouncesIt() throws IOException {
		File workspace = tmp.newFolder("ws");
		// The project is expected under this folder; the value stays in the user's preferences
		// after the test.
		ApplicationUtil.saveToPreferences("WORKSPACE", workspace.getPath());
		List<Object[]> events = new ArrayList<Object[]>();
		// Records each broker call's argument array; add's true also serves as the result of
		// broker methods that return boolean.
		IEventBroker broker = (IEventBroker) Proxy.newProxyInstance(IEventBroker.class.getClassLoader(),
				new Class<?>[] { IEventBroker.class }, (proxy, method, arguments) -> events.add(arguments));
		NewProjectWizard wizard = new NewProjectWizard(broker);
		WizardDialog dialog = new WizardDialog(shell, wizard);
		// Without this, open would block, and the test could not reach the widgets on the same
		// thread.
		dialog.setBlockOnOpen(false);
		dialog.open();
		((NewProjectWizardPage) wizard.getPages()[0]).getProjectName().setText("novel");
		press(dialog.getShell(), "Finish");

		File project = new File(workspace, "novel");
		assertTrue(new File(project, "descriptor/CorefTypeSystem.xml").isFile());
		assertTrue(new File(project, "input").isDirectory() && new File(project, "output").isDirectory());
		// Argument 0 of the first call is the topic and argument 1 its data.
		assertEquals("RELOAD_PROJECTS_EVENT", events.get(0)[0]);
		assertTrue(events.get(0)[1] instanceof AnnotationProject);
	}

	@Test
	public void conversionDialogConvertsEveryFileOfTheInputFormat() throws IOException {
		File in = tmp.newFolder("in"), out = tmp.newFolder("out");
		Files.write(new File(in, "a.txt").toPath(), "Befund unauffällig".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(in, "b.txt").toPath(), "Zyste".getBytes(StandardCharsets.UTF_8));
		// c.xmi does not match the TXT source format, so it must be left out; the count and output
		// names below depend on that.
		Files.write(new File(in, "c.xmi").toPath(), "no text file".getBytes(StandardCharsets.UTF_8));
		List<String> messages = new ArrayList<String>();
		// Started before OK is pressed, so the timer already runs when a message dialog appears
		// during the conversion.
		closeMessageDialogs(messages);
		DocumentConversionDialog dialog = new DocumentConversionDialog(shell);
		dialog.setBlockOnOpen(false);
		dialog.open();
		// The indices rely on find's depth-first order: the input field and source combo come
		// first, then the output field and target combo.
		List<Text> folders = find(dialog.getShell(), Text.class);
		List<Combo> formats = find(dialog.getShell(), Combo.class);
		// A folder that does not exist must be rejected with the dialog left open.
		folders.get(0).setText(new File(tmp.getRoot(), "missing").getPath());
		folders.get(1).setText(out.getPath());
		select(formats.get(0), "TXT");
		select(formats.get(1), "XMI");
		press(dialog.getShell(), "OK");
		assertNotNull("invalid input keeps the dialog open", dialog.getShell());

		folders.get(0).setText(in.getPath());
		press(dialog.getShell(), "OK");
		assertNull(dialog.getShell());
		assertEquals(List.of("2 files have been successfully converted."), messages);
		assertEquals(Set.of("a.xmi", "b.xmi"), Set.of(out.list()));
		File text = tmp.newFile();
		// The round trip back to text checks that the umlaut survived as UTF-8.
		DocumentFormatUtil.convertDocument(new File(out, "a.xmi"), EFormat.XMI, EFormat.TXT).serialize(text);
		assertEquals("Befund unauffällig", new String(Files.readAllBytes(text.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void visibilityDialogTogglesPartsAndStoresThem() {
		List<MPart> parts = DialogExample.parts();
		ViewVisibilityDialog dialog = new ViewVisibilityDialog(shell, null, null, parts);
		dialog.setBlockOnOpen(false);
		dialog.open();
		Table table = find(dialog.getShell(), Table.class).get(0);
		// A double-click with no row selected runs first; the test only needs it not to throw.
		table.deselectAll();
		table.notifyListeners(SWT.MouseDoubleClick, new Event());
		// Rows 0 and 1 are double-clicked once each, row 2 twice.
		for (int row : new int[] { 0, 1, 2, 2 }) {
			table.setSelection(row);
			table.notifyListeners(SWT.MouseDoubleClick, new Event());
		}
		press(dialog.getShell(), "OK");

		// The preference keys are the parts' element ids, "part." plus the label without spaces.
		assertEquals("true", ApplicationUtil.getFromPreferences("part.ProjectExplorer", null));
		assertEquals("false", ApplicationUtil.getFromPreferences("part.Editor", null));
		assertEquals("true", ApplicationUtil.getFromPreferences("part.Outline", null));
		assertTrue(parts.get(2).isOnTop());
	}

	/**
	 * Closes the conversion's message dialogs as they open, keeping their messages.
	 */
	private void closeMessageDialogs(List<String> messages) {
		// timerExec runs the task on the UI thread after 50 ms; passing this reschedules the same
		// task.
		display.timerExec(50, new Runnable() {
			@Override
			public void run() {
				for (Shell s : display.getShells()) {
					// Message dialogs are recognised by a title starting with "Conversion".
					if (s.getText().startsWith("Conversion")) {
						// Empty labels are skipped so that only message text is kept.
						find(s, Label.class).stream().filter(l -> !l.getText().isEmpty()).forEach(l -> messages.add(l.getText()));
						s.close();
					}
				}
				// Stops rescheduling once the test's shell is gone, so the timer does not run on
				// into later tests.
				if (!shell.isDisposed()) {
					display.timerExec(50, this);
				}
			}
		});
	}

	private static void select(Combo combo, String item) {
		// A programmatic select sends no Selection event in SWT, so one is fired by hand for the
		// dialog to react.
		combo.select(combo.indexOf(item));
		combo.notifyListeners(SWT.Selection, new Event());
	}

	private static void press(Shell dialog, String label) {
		for (Button button : find(dialog, Button.class)) {
			// Strips the & mnemonic markers, so "&Finish" matches "Finish"; only the first
			// matching button is pressed.
			if (button.getText().replace("&", "").equals(label)) {
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		fail("No button " + label);
	}

	/**
	 * Searches depth-first, so a match nested in a composite comes before that composite's later
	 * siblings; composites are both matched and searched.
	 */
	private static <T extends Control> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				found.addAll(find((Composite) child, type));
			}
		}
		return found;
	}
}
