package de.daltalia.mk.kall.athen.projectExplorer.conversion;

import java.io.File;

/**
 * The result of a conversion that failed; it has nothing to write.
 */
public class UnsupportedDocument extends ADocument {

	@Override
	public void serialize(File target) {
	}
}
