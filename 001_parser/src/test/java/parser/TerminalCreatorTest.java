/*
 * Tests TerminalCreator with the lexicon folder lexica/kuTrain. Each case builds a tagged sentence
 * with CasBuilder and lists the resulting terminal rules as sorted "TAG word" strings.
 */
package parser;

import static org.junit.Assert.assertEquals;

import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.Test;

public class TerminalCreatorTest {
	private final TerminalCreator creator = new TerminalCreator("lexica/kuTrain");

	@Test
	public void tagsAreNormalisedAndLexiconWordsKeepTheirTag() {
		// In the output, NN with a trailing hyphen becomes TRUNC, a number with a comma becomes
		// CARD, and ADJA, ADJD and ADV become ADJ. NE becomes NN, while mm gets UNIT from the
		// lexicon; the lexicon units cm and ml appear even though they are not in the sentence.
		assertEquals("[ADJ klein, ADJ links, ADJ x2, CARD 30,5, NN 3-fach, NN CT, NN Meier, TRUNC Leber-, UNIT cm, UNIT ml, UNIT mm]",
				terminals("Leber-/NN 30,5/NN 3-fach/ADJA x2/ADJA CT/ADJA klein/ADJD links/ADV Meier/NE mm/NN").toString());
	}

	@Test
	public void wordsFromTheSecondToLastBracketOnAreLeftOut() {
		// With one bracket every word is kept. With the brackets ( ) ( only the word before the
		// first bracket remains, plus the lexicon units.
		assertEquals("[$( (, CARD 3, NN Zyste, UNIT cm, UNIT ml, UNIT mm]", terminals("Zyste/NN (/$( 3/CARD").toString());
		assertEquals("[NN Zyste, UNIT cm, UNIT ml, UNIT mm]", terminals("Zyste/NN (/$( 3/CARD )/$( (/$( 4/CARD").toString());
	}

	private Set<String> terminals(String taggedTokens) {
		return creator.createTerminalsFromAnnotationFS(new CasBuilder(taggedTokens).sentence).getAllRules().stream()
				.map(r -> r.getLeft().getName() + " " + r.getRight()[0].getName()).collect(Collectors.toCollection(TreeSet::new));
	}
}
