package de.daltalia.mkrug.kallimachos.example;

import de.daltalia.mk.kall.athen.appDelegation.util.ApplicationUtil;
import de.daltalia.mkrug.kallimachos.annotation.editor.wizard.NewProjectWizard;
import de.daltalia.mkrug.kallimachos.annotations.editor.dialogues.DocumentConversionDialog;
import de.daltalia.mkrug.kallimachos.annotations.editor.dialogues.ViewVisibilityDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Does the e4 host's part for the editor's dialogs: opens one of them over a shell of its own.
 * Arguments: "wizard [workspace folder]", "conversion" or "visibility".
 */
public class DialogExample {

	public static void main(String[] args) {
		Display display = new Display();
		Shell shell = new Shell(display);
		switch (args.length > 0 ? args[0] : "") {
		case "wizard":
			// the workbench keeps the workspace folder in the preferences
			if (args.length > 1) {
				ApplicationUtil.saveToPreferences("WORKSPACE", args[1]);
			}
			new WizardDialog(shell, new NewProjectWizard(printingBroker())).open();
			break;
		case "conversion":
			new DocumentConversionDialog(shell).open();
			break;
		case "visibility":
			new ViewVisibilityDialog(shell, null, null, parts()).open();
			break;
		default:
			System.err.println("Arguments: wizard [workspace folder] | conversion | visibility");
		}
		display.dispose();
	}

	/**
	 * An event broker that prints each call with its topic and data.
	 */
	static IEventBroker printingBroker() {
		return (IEventBroker) Proxy.newProxyInstance(IEventBroker.class.getClassLoader(), new Class<?>[] { IEventBroker.class },
				(proxy, method, arguments) -> {
					System.out.println(method.getName() + " " + Arrays.toString(arguments));
					return true;
				});
	}

	/**
	 * Three parts: "Project Explorer", "Editor" with an icon, and "Outline".
	 */
	public static List<MPart> parts() {
		List<MPart> parts = new ArrayList<MPart>();
		for (String label : new String[] { "Project Explorer", "Editor", "Outline" }) {
			MPart part = MBasicFactory.INSTANCE.createPart();
			part.setElementId("part." + label.replace(" ", ""));
			part.setLabel(label);
			parts.add(part);
		}
		parts.get(1).setIconURI("platform:/plugin/de.daltalia.mkrug.kallimachos/icons/correct.png");
		return parts;
	}
}
