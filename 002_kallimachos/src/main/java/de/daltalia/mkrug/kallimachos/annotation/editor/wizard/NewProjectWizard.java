package de.daltalia.mkrug.kallimachos.annotation.editor.wizard;

import de.daltalia.mk.kall.athen.appDelegation.util.ApplicationUtil;
import de.daltalia.mk.kall.athen.projectExplorer.projectDescription.AnnotationProject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard that creates a new annotation project with its mandatory folders.
 */

public class NewProjectWizard extends Wizard {

  private static String fileSeparator = System.getProperty("file.separator");

  IEventBroker eventBroker;

  NewProjectWizardPage page;

  public NewProjectWizard(IEventBroker eventBroker) {
    this.eventBroker = eventBroker;
  }

  /**
   * This method is responsible for adding the pages to the wizard. Only one page is added here.
   */
  public void addPages() {
    page = new NewProjectWizardPage("Project Creation Wizard");
    addPage(page);
  }

  public boolean performFinish() {
    Text projectName = page.getProjectName();
    // The project root is the workspace folder from the preferences joined with the typed name,
    // e.g. workspace "/data/ws" and name "novel" give "/data/ws/novel".
    File newProjectRoot = new File(ApplicationUtil.getFromPreferences("WORKSPACE", "null") + fileSeparator + projectName.getText());

    for (String folder : ProjectNatureDescriptor.MANDATORY_FOLDERS) {
      File child = new File(newProjectRoot.getAbsolutePath() + fileSeparator + folder);
      // mkdirs also creates the project root, since it is the parent of every mandatory folder.
      child.mkdirs();
      // Only the descriptor folder gets the type system file; the other mandatory folders start
      // empty.
      if (folder.equals("descriptor")) {
        InputStream source = ApplicationUtil.getBundleRessourceAsStream("/ressources/CorefTypeSystem.xml");
        File target = new File(child.getAbsolutePath() + fileSeparator + "CorefTypeSystem.xml");
        try (source) {
          Files.copy(source, target.toPath());
        } catch (IOException e) {
          // e.g. the project exists already: the wizard stays open and shows why
          e.printStackTrace();
          page.setErrorMessage("Could not create the project: " + e);
          return false;
        }
      }
    }

    AnnotationProject project = new AnnotationProject(newProjectRoot);

    // send delivers the event synchronously, so listeners reload the projects before the wizard
    // closes.
    eventBroker.send("RELOAD_PROJECTS_EVENT", project);


    return true;
  }

}
