/*
 * Wizard page that asks for the new project's name with a label and a text field, placed side by
 * side in a two-column grid. The text widget exists only after createControl has run, and
 * NewProjectWizard reads it in performFinish to get the project's folder name.
 */
package de.daltalia.mkrug.kallimachos.annotation.editor.wizard;

import javax.inject.Inject;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * This class defines the page of the wizard where the project name is entered.
 *
 */
public class NewProjectWizardPage extends WizardPage {

  @Inject
  IEventBroker eventBroker;

  /**
   * Created by createControl. A widget passed to setProjectName replaces it, and performFinish
   * then reads that widget instead.
   */
  Text projectname;
  Text secondNameText;

  protected NewProjectWizardPage(String pageName) {
    super(pageName);
    setTitle("Information ot create a new Project");// NON-NLS-1
    setDescription("Please enter your preferences to create a new Project");// NON-NLS-1
  }

  public void createControl(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.numColumns = 2;
    composite.setLayout(layout);
    // setControl registers the composite as this page's control, which the wizard needs to display
    // the page.
    setControl(composite);

    /* Project name widgets */
    Label label = new Label(composite, SWT.NONE);

    label.setText("Enter project name");// NON-NLS-1
    // Borderless (SWT.NONE). Its text is taken as-is as the project folder name.
    projectname = new Text(composite, SWT.NONE);
  }

  public Text getProjectName() {
    return projectname;
  }

  public void setProjectName(Text projectName) {
    this.projectname = projectName;
  }

  public Text getSecondNameText() {
    return secondNameText;
  }

  public void setSecondNameText(Text secondNameText) {
    this.secondNameText = secondNameText;
  }
}
