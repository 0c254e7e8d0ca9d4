package parser;

import de.daltalia.mkrug.kall.typesystemutil.Util_impl;

import edu.osu.ling.pep.PepException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.XmiCasDeserializer;
import org.apache.uima.cas.text.AnnotationFS;
import org.xml.sax.SAXException;

import parser.statistics.LabeledF1;
import parser.statistics.LayeredLabeledF1;
import parser.statistics.LayeredUnlabeledF1;
import parser.statistics.ParseTreeF1;
import parser.statistics.UnlabeledF1;

public class MainSentenceParserTest {
	private static int maxSentences = 200;
	private static int sParsed = 0, fp = 0, fn = 0,tn =0;

	/**
	 * Sentences are parsed in index order; only the first maxSentences of them are parsed, and
	 * every registered score sees them.
	 */
	public static void main(String[] args) throws PepException {
		EchoParser echoParser = new EchoParser();
		echoParser.init();
		//CAS, die Goldstandard annotationen enthalten
		File file = new File(SETTINGS.casFileName);
		//Outputordner für Cas
		File out = new File(SETTINGS.outputFolder);

		// If deserialization fails, the stack trace is printed and the run ends.
		CAS cas = Util_impl.createCas();
		try (FileInputStream in = new FileInputStream(file)) {
			// Lenient mode: types in the XMI that the CAS type system lacks are ignored instead of
			// failing the load.
			XmiCasDeserializer.deserialize(in, cas, true);
		} catch (SAXException | IOException e) {
			e.printStackTrace();
			return;
		}

		Util_impl util = new Util_impl(cas);
		Annotator annotator = new Annotator(cas,util);

		// Each label gets its own scorer, so "NP" and "PP" are reported separately; layered and
		// plain variants exist for phrase labels only.
		annotator.addScoreToStats(new ParseTreeF1(cas));
		annotator.addScoreToStats(new UnlabeledF1());
		annotator.addScoreToStats(new LayeredUnlabeledF1(cas));

		annotator.addScoreToStats(new LayeredLabeledF1("PHR",cas));
		annotator.addScoreToStats(new LayeredLabeledF1("NP",cas));
		annotator.addScoreToStats(new LayeredLabeledF1("PP",cas));
		annotator.addScoreToStats(new LayeredLabeledF1("GP",cas));
		annotator.addScoreToStats(new LayeredLabeledF1("DATA",cas));

		annotator.addScoreToStats(new LabeledF1("PHR",cas));
		annotator.addScoreToStats(new LabeledF1("NP",cas));
		annotator.addScoreToStats(new LabeledF1("PP",cas));
		annotator.addScoreToStats(new LabeledF1("GP",cas));
		annotator.addScoreToStats(new LabeledF1("DATA",cas));

		annotator.addScoreToStats(new LabeledF1("NN",cas));
		annotator.addScoreToStats(new LabeledF1("ADJ",cas));
		annotator.addScoreToStats(new LabeledF1("UNIT",cas));

		annotator.addScoreToStats(new LabeledF1("VVPP",cas));
		annotator.addScoreToStats(new LabeledF1("VVFIN",cas));
		annotator.addScoreToStats(new LabeledF1("APPR",cas));
		
		long startTime = System.currentTimeMillis();
		
	for (AnnotationFS sent : cas.getAnnotationIndex(util.getSentenceType())) {
	// Sentences past the cap are still iterated but skipped; with 200, sentence 201 onward is left
	// unparsed.
	if (maxSentences > 0) {

						// Parsing happens before the gold check, so NOPARSE sentences are parsed
						// and annotated too.
						int parsedBefore = echoParser.parsedCount;
						echoParser.parseAndAnnotateAnnotationFS(sent, cas);
						boolean parsed = echoParser.parsedCount > parsedBefore;
						
						boolean toBeParsed = true;
						
						Type grammarType = cas.getTypeSystem().
								getType("de.daltalia.kallimachos.coref.type.GrammaticUnit");
						
						List<AnnotationFS> goldAnnotations = util.getCovered(sent, grammarType);
						
						// Only the first gold GrammaticUnit inside the sentence decides NOPARSE;
						// an empty list counts as parseable.
						if (goldAnnotations.isEmpty() == false &&  
								goldAnnotations.get(0).
								getFeatureValueAsString(grammarType.getFeatureByBaseName("Phrasetype")).equals("NOPARSE")) {
							toBeParsed = false;
						}
						if (parsed == toBeParsed) {
							if (parsed) sParsed++; else tn++;
						} else if (parsed) fp++; else fn++;
						maxSentences--;
				}
			}
			
		// Integer division truncates the average, e.g. 7 trees over 2 parsed sentences gives 3; with
		// no parsed sentence it is 0.
		int treeCount = echoParser.parsedCount == 0 ? 0 : echoParser.parseTreeCount / echoParser.parsedCount;
		
		// The result keeps the input file name inside the output folder, joined with a backslash.
		// Write errors are only printed.
		Util_impl.serialize(cas, new File(out.getAbsolutePath() + "\\" + file.getName()));
		
		long estimatedTime = System.currentTimeMillis() - startTime;

		System.out.println("Average parseTree count" + treeCount);
		System.out.println(sParsed + "   TrueParsed"); // Von PP gelesene und Goldstandard geparste
		System.out.println(fp + "    FalseParsed"); // Von PP geparste, statt Goldstandard NOPARSE
		System.out.println(fn + "   FalseNegative"); // Von PP nicht geparste, statt Goldstandard geparste
		System.out.println(tn + "   TrueNegative"); // Von PP nicht geparste und Goldstandard NOPARSE
		annotator.printStats();
		System.out.println("Time: " + estimatedTime + " millisec");
	}
}
