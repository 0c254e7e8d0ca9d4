/*
 * Tests EchoParser in two ways. Given a model folder holding the kuTrain grammar and lexicon
 * copied from the working directory, it parses a tagged sentence into a bracketed tree. Given a
 * one-line grammar file whose parse of a long input is too costly, parseToTree gives null and
 * returns quickly.
 */
package parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.osu.ling.pep.Grammar;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EchoParserTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void parserFromAModelFolderParsesASentence() throws IOException {
		File model = tmp.newFolder("model");
		// The model folder gets the grammar/kuTrain and lexica/kuTrain subfolders, into which the
		// two resource files are copied.
		new File(model, "grammar/kuTrain").mkdirs();
		new File(model, "lexica/kuTrain").mkdirs();
		Files.copy(new File("grammar/kuTrain/grammar.txt").toPath(), new File(model, "grammar/kuTrain/grammar.txt").toPath());
		Files.copy(new File("lexica/kuTrain/units.txt").toPath(), new File(model, "lexica/kuTrain/units.txt").toPath());
		EchoParser parser = new EchoParser(model);
		parser.init();

		CasBuilder c = new CasBuilder("Zyste/NN mit/APPR 12/CARD mm/NN");
		assertEquals("[S [$PHR*$ [PHR [NP [NN Zyste]] [PP [APPR mit] [NP [DATA [CARD 12] [UNIT mm]]]]]]]",
				String.valueOf(parser.parseAnnotationFSToTree(c.sentence)));
	}

	@Test
	public void aParseOverTheTimeLimitGivesNoTree() throws IOException {
		File grammar = tmp.newFile();
		// "A +" expands to the helper rule $A*$ -> $A*$ $A*$, so the 40 words below have a very
		// large number of bracketings.
		Files.write(grammar.toPath(), "S -> A +\nA -> a -t".getBytes());
		EchoParser parser = new EchoParser();
		parser.grammarFile = grammar;
		parser.init();
		String[] words = new String[40];
		Arrays.fill(words, "a");

		long start = System.currentTimeMillis();
		assertNull(parser.parseToTree(words, new Grammar("Terminals")));
		// The call must give up well within 3 seconds.
		assertTrue(System.currentTimeMillis() - start < 3000);
	}
}
