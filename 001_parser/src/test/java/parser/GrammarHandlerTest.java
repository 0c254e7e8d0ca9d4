/*
 * Tests GrammarHandler in four areas. It reads a text grammar, writes it as text and as XML, and
 * reads the XML back with validation against grammar.xsd; schema-invalid XML gives a grammar named
 * "EmptyGrammar"; the ?, *, + and -t modifiers on a rule line expand into plain rules; a modifier
 * with no category before it is rejected.
 */
package parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.osu.ling.pep.Category;
import edu.osu.ling.pep.Rule;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GrammarHandlerTest {
	@org.junit.Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void grammarSurvivesTextAndValidatedXmlRoundTrips() throws IOException {
		// The rules are compared along the chain text, text, XML.
		GrammarHandler original = new GrammarHandler(new File("grammar/kuTrain/grammar.txt"));
		File txt = tmp.newFile("g.txt"), xml = tmp.newFile("g.xml");
		original.writeToTXT(txt.getPath());
		GrammarHandler fromTxt = new GrammarHandler(txt);
		fromTxt.writeToXML(xml.getPath());
		GrammarHandler fromXml = new GrammarHandler(xml, new File("grammar/grammar.xsd"));

		assertEquals("kuTrain", fromTxt.getGrammar().getName());
		assertEquals("kuTrain", fromXml.getGrammar().getName());
		assertEquals(original.getGrammar().getAllRules(), fromXml.getGrammar().getAllRules());
	}

	@Test
	public void invalidXmlGivesTheEmptyGrammar() throws IOException {
		File xml = tmp.newFile("bad.xml");
		// The rule element has no content, so validation fails, and the handler falls back to an
		// empty grammar rather than throwing.
		Files.write(xml.toPath(), "<grammar><rule category=\"S\"/></grammar>".getBytes());
		GrammarHandler handler = new GrammarHandler(xml, new File("grammar/grammar.xsd"));
		assertEquals("EmptyGrammar", handler.getGrammar().getName());
		assertTrue(handler.getGrammar().getAllRules().isEmpty());
	}

	@Test
	public void modifiersExpandToRules() throws IOException {
		// The line "A -> B C ?" makes C optional. With *, C becomes a helper $C*$ that repeats
		// through $C*$ -> $C*$ $C*$ and may also be absent; + is the same but requires at least
		// one. -t marks the category before it as terminal, shown by "!".
		assertEquals("[A -> B, A -> B C]", rules("A -> B C ?"));
		assertEquals("[$C*$ -> $C*$ $C*$, $C*$ -> C, A -> B, A -> B $C*$]", rules("A -> B C *"));
		assertEquals("[$C*$ -> $C*$ $C*$, $C*$ -> C, A -> B $C*$]", rules("A -> B C +"));
		assertEquals("[A -> B c!]", rules("A -> B c -t"));
		assertEquals("[A -> c!]", rules("A -> c -t"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void aModifierWithoutCategoryIsMalformed() throws IOException {
		rules("A -> ? B C");
	}

	private String rules(String line) throws IOException {
		File txt = tmp.newFile();
		// A header line is written before the rule line under test.
		Files.write(txt.toPath(), ("- $name = t\n" + line).getBytes());
		// A TreeSet sorts the rules and drops duplicates, so the expected strings do not depend on
		// the order of getAllRules.
		Set<String> rules = new TreeSet<String>();
		for (Rule rule : new GrammarHandler(txt).getGrammar().getAllRules()) {
			String s = rule.getLeft().getName() + " ->";
			for (Category c : rule.getRight()) {
				s += " " + c.getName() + (c.isTerminal() ? "!" : "");
			}
			rules.add(s);
		}
		return rules.toString();
	}
}
