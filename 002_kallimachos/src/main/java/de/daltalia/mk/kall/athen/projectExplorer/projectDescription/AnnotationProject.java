package de.daltalia.mk.kall.athen.projectExplorer.projectDescription;

import java.io.File;

/**
 * An annotation project, rooted in its folder.
 */
public class AnnotationProject {
	private final File root;

	public AnnotationProject(File root) {
		this.root = root;
	}

	@Override
	public String toString() {
		return "AnnotationProject " + root;
	}
}
