package de.daltalia.mk.kall.athen.projectExplorer.conversion;

import de.daltalia.mk.kall.athen.appDelegation.util.ApplicationUtil;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Collections;

import org.apache.uima.UIMAFramework;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.impl.XmiCasDeserializer;
import org.apache.uima.util.CasCreationUtils;
import org.apache.uima.util.XMLInputSource;

/**
 * Detects document formats and converts documents between them, on CASes of the CorefTypeSystem.
 */
public class DocumentFormatUtil {

	/**
	 * The format named by the file's extension, e.g. "a.xmi" gives XMI.
	 */
	public static EFormat determineFormat(File file) {
		String name = file.getName().toUpperCase();
		for (EFormat format : EFormat.values()) {
			if (name.endsWith("." + format)) {
				return format;
			}
		}
		return EFormat.UNSUPPORTED_FORMAT;
	}

	public static Collection<EFormat> getPossibleTargetFormats(EFormat source) {
		switch (source) {
		case TXT:
			return Collections.singleton(EFormat.XMI);
		case XMI:
			return Collections.singleton(EFormat.TXT);
		default:
			return Collections.emptySet();
		}
	}

	/**
	 * TXT becomes the document text of an XMI, and an XMI's document text becomes TXT. Any other
	 * pair, or a file that cannot be read, gives an UnsupportedDocument.
	 */
	public static ADocument convertDocument(File file, EFormat source, EFormat target) {
		try {
			if (source == EFormat.TXT && target == EFormat.XMI) {
				CAS cas = createCas();
				cas.setDocumentText(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
				return new XmiDocument(cas);
			}
			if (source == EFormat.XMI && target == EFormat.TXT) {
				CAS cas = createCas();
				try (InputStream in = Files.newInputStream(file.toPath())) {
					// lenient: types the CorefTypeSystem lacks are skipped
					XmiCasDeserializer.deserialize(in, cas, true);
				}
				return new TxtDocument(cas.getDocumentText());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new UnsupportedDocument();
	}

	private static CAS createCas() throws Exception {
		try (InputStream in = ApplicationUtil.getBundleRessourceAsStream("/ressources/CorefTypeSystem.xml")) {
			return CasCreationUtils.createCas(UIMAFramework.getXMLParser().parseTypeSystemDescription(new XMLInputSource(in, null)),
					null, null);
		}
	}
}
