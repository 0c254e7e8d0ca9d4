package de.daltalia.mk.kall.athen.projectExplorer.conversion;

import java.io.File;

/**
 * A document in one format, ready to be written.
 */
public abstract class ADocument {

	public abstract void serialize(File target);
}
