/*
 * Checks the F1 scores on a two-token sentence whose gold units are an NP over 0–0 and a GP over
 * 1–1, both on layer 1. The first test runs four scores over one prediction set. The second feeds
 * ParseTreeF1 three sentences and checks the totals.
 */
package parser.statistics;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.List;

import org.apache.uima.cas.text.AnnotationFS;
import org.junit.Test;

import parser.CasBuilder;

public class ScoresTest {
	private final CasBuilder c = new CasBuilder("Leber/NN vergroessert/VVPP");
	private final List<AnnotationFS> gold = List.of(c.over("GrammaticUnit", 0, 0, "Phrasetype", "NP", "Layer", 1),
			c.over("GrammaticUnit", 1, 1, "Phrasetype", "GP", "Layer", 1));

	@Test
	public void eachGoldUnitMatchesOnePredictionOnItsLabelSpanAndLayer() {
		// The predictions are NP over 0–0 on layers 1 and 2, and NN over 1–1 on layer 2.
		// Unlabeled: 0–0 matches once, the second 0–0 is FP and 1–1 matches, so P=2/3, R=2/2 and
		// F1=0.800. Layered: only the layer-1 NP matches, so TP=1, FP=2, FN=1, P=1/3, R=1/2 and
		// F1=0.400.
		List<AnnotationFS> predicted = List.of(c.over("Constituent", 0, 0, "ParseType", "NP", "Layer", 1),
				c.over("Constituent", 0, 0, "ParseType", "NP", "Layer", 2), c.over("Constituent", 1, 1, "ParseType", "NN", "Layer", 2));
		AF1Score[] scores = { new UnlabeledF1(), new LabeledF1("NP", c.cas), new LayeredUnlabeledF1(c.cas),
				new LayeredLabeledF1("GP", c.cas) };
		String[] expected = { "UnlabeledF1 all: TP=2 FP=1 FN=0 P=0.667 R=1.000 F1=0.800",
				"LabeledF1 NP: TP=1 FP=1 FN=0 P=0.500 R=1.000 F1=0.667",
				"LayeredUnlabeledF1 all: TP=1 FP=2 FN=1 P=0.333 R=0.500 F1=0.400",
				"LayeredLabeledF1 GP: TP=0 FP=0 FN=1 P=0.000 R=0.000 F1=0.000" };
		for (int i = 0; i < scores.length; i++) {
			// Each score object is fresh and counts this one sentence once.
			scores[i].count(gold, predicted);
			assertEquals(expected[i], scores[i].toString());
		}
	}

	@Test
	public void parseTreeScoreCountsWholeSentences() {
		ParseTreeF1 score = new ParseTreeF1(c.cas);
		score.count(gold, List.of(c.over("Constituent", 1, 1, "ParseType", "GP", "Layer", 3),
				c.over("Constituent", 0, 0, "ParseType", "NP", "Layer", 2)));
		// The first call is expected to match even though its layers differ and its units come in
		// reverse order. This call's NP over 0–1 gives one FP and one FN, and the empty list adds
		// one more FN. So P=1/2, R=1/3 and F1=0.400.
		score.count(gold, List.of(c.over("Constituent", 0, 1, "ParseType", "NP")));
		score.count(gold, Collections.emptyList());
		assertEquals("ParseTreeF1 all: TP=1 FP=1 FN=2 P=0.500 R=0.333 F1=0.400", score.toString());
	}
}
