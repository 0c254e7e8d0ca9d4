/*
 * Runs two programs end to end, each on the input file name it reads. MainSentenceParserTest gets
 * a copy of the sample XMI at SETTINGS.casFileName; the test captures what it prints and checks
 * the report and the written XMI. MainUimaTest gets the sample at its fixed input path, and its
 * text export is checked line by line. Files created by a test are deleted in finally blocks, so
 * the next run starts clean.
 */
package parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.daltalia.mkrug.kall.typesystemutil.Util_impl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.Test;

/**
 * Runs both programs on the sample corpus, from their input file names in the working directory.
 */
public class ProgramsTest {
	private static final String SAMPLE = "src/test/resources/sample.xmi";

	@Test
	public void parserProgramAnnotatesAndReports() throws Exception {
		File in = new File(SETTINGS.casFileName);
		// The written corpus is expected in SETTINGS.outputFolder under the input file's name.
		File out = new File(new File(SETTINGS.outputFolder).getAbsolutePath() + "\\" + in.getName());
		Files.copy(Paths.get(SAMPLE), in.toPath(), StandardCopyOption.REPLACE_EXISTING);
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Standard output is captured as UTF-8, and the console is restored before the assertions,
		// so a failure message prints normally.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			MainSentenceParserTest.main(new String[0]);
			System.setOut(console);
			String report = printed.toString("UTF-8");
			// In ParseTreeF1, P = 2/(2+3) = 0.400 and R = 2/(2+3) = 0.400, so F1 = 0.400. In the
			// LabeledF1 NN line, P = 1/5 = 0.200 and R = 1, so F1 = 2·0.2·1/1.2 ≈ 0.333.
			assertTrue(report, report.contains("Average parseTree count1\n3   TrueParsed\n1    FalseParsed\n"
					+ "1   FalseNegative\n1   TrueNegative\nParseTreeF1 all: TP=2 FP=3 FN=3 P=0.400 R=0.400 F1=0.400\n"));
			assertTrue(report, report.contains("LayeredLabeledF1 DATA: TP=2 FP=0 FN=0 P=1.000 R=1.000 F1=1.000"));
			assertTrue(report, report.contains("LabeledF1 NN: TP=1 FP=4 FN=0 P=0.200 R=1.000 F1=0.333"));
			String xmi = new String(Files.readAllBytes(out.toPath()), "UTF-8");
			// "Knoten 3 cm ( 12 ) ( 3 )": only the words before the brackets are parsed
			assertTrue(xmi.contains("begin=\"73\" end=\"84\" ParseType=\"PHR\""));
		} finally {
			// The console is restored again here as well, in case main throws before the earlier
			// restore.
			System.setOut(console);
			in.delete();
			out.delete();
		}
	}

	@Test
	public void parserProgramEndsWithoutInputAndWritesACorpusWithNoParse() throws Exception {
		File in = new File(SETTINGS.casFileName);
		File out = new File(new File(SETTINGS.outputFolder).getAbsolutePath() + "\\" + in.getName());
		// Both files are removed first, so the first run has no input and must write nothing.
		in.delete();
		out.delete();
		try {
			MainSentenceParserTest.main(new String[0]);
			assertFalse(out.exists());
			// a corpus without sentences, so none is parsed
			Util_impl.serialize(Util_impl.createCas(), in);
			MainSentenceParserTest.main(new String[0]);
			assertTrue(out.isFile());
		} finally {
			in.delete();
			out.delete();
		}
	}

	@Test
	public void exportProgramWritesTokenAndTagLines() throws Exception {
		File in = new File("G:\\Uni\\MP\\aggregated_echo_segments_from_10000_sorted_non_filtered.txt.xmi");
		File out = new File("G:\\Uni\\MP\\testComplete.txt");
		out.delete();
		Files.copy(Paths.get(SAMPLE), in.toPath(), StandardCopyOption.REPLACE_EXISTING);
		try {
			MainUimaTest.main(new String[0]);
			List<String> lines = Files.readAllLines(out.toPath(), Charset.defaultCharset());
			// The seventh and eighth lines hold the words and the tags of one sentence, each item
			// followed by a space.
			assertEquals(12, lines.size());
			assertEquals("Knoten 3 cm ( 12 ) ( 3 ) ", lines.get(6));
			assertEquals("NN CARD NN $( CARD $( $( CARD $( ", lines.get(7));
		} finally {
			in.delete();
			out.delete();
		}
	}
}
