/*
 * Holds plain text and writes it to a file as UTF-8, replacing any earlier content; a write error
 * is only printed.
 */
package de.daltalia.mk.kall.athen.projectExplorer.conversion;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class TxtDocument extends ADocument {
	private final String text;

	public TxtDocument(String text) {
		this.text = text;
	}

	@Override
	public void serialize(File target) {
		try {
			Files.write(target.toPath(), text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
