/*
 * Holds an identifier and the three folder names that NewProjectWizard creates in each new
 * project. Being a HashSet, the folders come back in no fixed order.
 */
package de.daltalia.mkrug.kallimachos.annotation.editor.wizard;

import java.util.HashSet;
import java.util.Set;

public class ProjectNatureDescriptor {
  public static final String ID = "de.daltalia.mkrug.kallimachos.annotation.editor";

  public static final Set<String> MANDATORY_FOLDERS = new HashSet<String>();
  /* add mandatory folders */
  static {
    MANDATORY_FOLDERS.add("descriptor");
    MANDATORY_FOLDERS.add("input");
    MANDATORY_FOLDERS.add("output");
  }

}
