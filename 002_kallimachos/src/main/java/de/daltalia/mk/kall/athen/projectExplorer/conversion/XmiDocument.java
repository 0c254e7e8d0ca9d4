/*
 * Wraps a CAS and writes it to a file as XMI; an I/O or SAX error is only printed, so serialize
 * returns normally either way.
 */
package de.daltalia.mk.kall.athen.projectExplorer.conversion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.impl.XmiCasSerializer;
import org.xml.sax.SAXException;

public class XmiDocument extends ADocument {
	private final CAS cas;

	public XmiDocument(CAS cas) {
		this.cas = cas;
	}

	@Override
	public void serialize(File target) {
		// The stream is closed even when serialization throws.
		try (OutputStream out = new FileOutputStream(target)) {
			XmiCasSerializer.serialize(cas, out);
		} catch (IOException | SAXException e) {
			e.printStackTrace();
		}
	}
}
