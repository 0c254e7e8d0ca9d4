/*
 * Checks Annotator.annotate on "Leber Milz vergroessert". The test covers each phrase's span,
 * layer and parent, shows that nested $NN*$ helper nodes add no phrases, and shows that a
 * registered UnlabeledF1 scores the result against the gold GrammaticUnits while leaving NOPARSE
 * units out.
 */
package parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.osu.ling.pep.Category;
import edu.osu.ling.pep.ParseTree;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.uima.cas.text.AnnotationFS;
import org.junit.Test;

import parser.statistics.UnlabeledF1;

public class AnnotatorTest {

	@Test
	public void phrasesGetSpansLayersAndParentsButHelpersDoNot() {
		CasBuilder c = new CasBuilder("Leber/NN Milz/NN vergroessert/VVPP");
		c.over("GrammaticUnit", 0, 2, "Phrasetype", "S", "Layer", 0);
		// This NOPARSE unit is removed before scoring; counting it would add a false negative.
		c.over("GrammaticUnit", 0, 0, "Phrasetype", "NOPARSE", "Layer", 0);
		Annotator annotator = new Annotator(c.cas, c.util);
		UnlabeledF1 score = new UnlabeledF1();
		// Annotator keeps its scores in a static list, so this score stays registered for later
		// annotate calls in the same JVM.
		annotator.addScoreToStats(score);
		ParseTree helper = node("$NN*$", node("$NN*$", node("NN", leaf("Leber"))), node("$NN*$", node("NN", leaf("Milz"))));
		ParseTree tree = node("S", node("NP", helper), node("VVPP", leaf("vergroessert")));

		List<AnnotationFS> phrases = annotator.annotate(tree, c.sentence);

		// The character offsets come from CasBuilder: Leber 0-5, Milz 6-10, vergroessert 11-23.
		// The five predictions face one gold S over 0-23, so only S matches, giving TP=1 FP=4.
		assertEquals("[S 0-23 0 null, NP 0-10 1 S, NN 0-5 2 NP, NN 6-10 2 NP, VVPP 11-23 1 S]", phrases.stream()
				.map(a -> label(a) + " " + a.getBegin() + "-" + a.getEnd() + " " + a.getIntValue(a.getType().getFeatureByBaseName("Layer"))
						+ " " + label((AnnotationFS) a.getFeatureValue(c.util.getSFParseParent())))
				.collect(Collectors.toList()).toString());
		assertTrue(score.toString().startsWith("UnlabeledF1 all: TP=1 FP=4 FN=0"));

		// A null tree makes no predictions, but the gold S is still counted, so FN rises from 0 to
		// 1.
		assertTrue(annotator.annotate(null, c.sentence).isEmpty());
		assertTrue(score.toString().startsWith("UnlabeledF1 all: TP=1 FP=4 FN=1"));
	}

	private static String label(AnnotationFS a) {
		return a == null ? null : a.getFeatureValueAsString(a.getType().getFeatureByBaseName("ParseType"));
	}

	private static ParseTree node(String name, ParseTree... children) {
		return new ParseTree(new Category(name), children);
	}

	/**
	 * collectPhrases counts each terminal node as one token, so every leaf must be created as a
	 * terminal category.
	 */
	private static ParseTree leaf(String word) {
		return new ParseTree(new Category(word, true));
	}
}
