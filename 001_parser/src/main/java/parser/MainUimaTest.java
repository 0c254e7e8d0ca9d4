/*
 * Reads a UIMA CAS from a fixed XMI path and, for each sentence annotation, appends two lines to a
 * text file: the covered texts of the POS annotations inside the sentence, then their POS tags in
 * the same order.
 */
package parser;

import de.daltalia.mkrug.kall.typesystemutil.Util_impl;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.List;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.impl.XmiCasDeserializer;
import org.apache.uima.cas.text.AnnotationFS;

public class MainUimaTest {
	public static void main(String[] args) throws Exception {
		File file = new File("G:\\Uni\\MP\\aggregated_echo_segments_from_10000_sorted_non_filtered.txt.xmi");
		CAS cas = Util_impl.createCas();
	
			try (FileInputStream in = new FileInputStream(file)) {
				XmiCasDeserializer.deserialize(in, cas);
			}
			Util_impl util = new Util_impl(cas);
			// The second constructor argument opens the file in append mode, so each run adds to
			// what earlier runs wrote.
			BufferedWriter writer = new BufferedWriter(new FileWriter(new File("G:\\Uni\\MP\\testComplete.txt"),true));

			for(AnnotationFS sent: cas.getAnnotationIndex(util.getSentenceType())) {
				List<AnnotationFS> covered = util.getCovered(sent, util.getPOSType());
				
				for(AnnotationFS anno : covered) {
					
					writer.write(anno.getCoveredText() + " ");
				}
				writer.flush();
				writer.newLine();
				
				// Walks the same covered list again, so the Nth tag lines up with the Nth word on
				// the line above.
				for(AnnotationFS anno : covered) {
					
					writer.write(anno.getFeatureValueAsString(util.getPOSTagFeature()) + " ");	
				}
				writer.newLine();
			}
			writer.close();
	}
}
