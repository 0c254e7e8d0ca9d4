package parser;

import de.daltalia.mkrug.kall.typesystemutil.Util_impl;

import edu.osu.ling.pep.ParseTree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;

import parser.statistics.AF1Score;

/**
 * Turns a parse tree into Constituent annotations and scores them against the sentence's gold
 * GrammaticUnits.
 */
public class Annotator {
	/**
	 * Shared by every Annotator, so each registered score sees every annotated sentence.
	 */
	private static List<AF1Score> scores = new ArrayList<AF1Score>();

	private CAS cas;
	private Util_impl util;

	public Annotator(CAS cas, Util_impl util) {
		this.cas = cas;
		this.util = util;
	}

	public void addScoreToStats(AF1Score score) {
		scores.add(score);
	}

	public void printStats() {
		scores.forEach(System.out::println);
	}

	/**
	 * Creates one Constituent per phrase node of the tree, labelled with the node's category, its
	 * Layer the depth below the root (0) and its Parent the phrase above. The tree's leaves are
	 * the sentence's POS tokens in order. Helper categories such as $NN*$ are no phrases: their
	 * children hang on the phrase above them. The annotations are not indexed.
	 * 
	 * @return the new annotations; empty for a null tree
	 */
	public List<AnnotationFS> annotate(ParseTree tree, AnnotationFS sentence) {
		List<AnnotationFS> annotations = new ArrayList<AnnotationFS>();
		if (tree != null) {
			List<AnnotationFS> tokens = util.getCovered(sentence, util.getPOSType());
			List<Phrase> phrases = new ArrayList<Phrase>();
			collectPhrases(tree, 0, null, 0, phrases);

			Type type = util.getSFParseType();
			Feature layer = type.getFeatureByBaseName("Layer");
			Map<Phrase, AnnotationFS> created = new HashMap<Phrase, AnnotationFS>();
			// Parents come before their children in the list, so a parent's annotation exists
			// when its children are made.
			for (Phrase phrase : phrases) {
				AnnotationFS a = cas.createAnnotation(type, tokens.get(phrase.getLeftIndex()).getBegin(),
						tokens.get(phrase.getRightIndex()).getEnd());
				a.setStringValue(util.getSFParseFeature(), phrase.getTree().getNode().getName());
				a.setIntValue(layer, phrase.getLayer());
				if (phrase.getParent() != null) {
					a.setFeatureValue(util.getSFParseParent(), created.get(phrase.getParent()));
				}
				created.put(phrase, a);
				annotations.add(a);
			}
		}

		Type goldType = cas.getTypeSystem().getType("de.daltalia.kallimachos.coref.type.GrammaticUnit");
		Feature phrasetype = goldType.getFeatureByBaseName("Phrasetype");
		List<AnnotationFS> gold = util.getCovered(sentence, goldType);
		gold.removeIf(g -> "NOPARSE".equals(g.getStringValue(phrasetype)));
		scores.forEach(score -> score.count(gold, annotations));
		return annotations;
	}

	/**
	 * Adds the phrases of node's subtree in pre-order, node's first token being the index-th.
	 * 
	 * @return the index of the token after the subtree
	 */
	private int collectPhrases(ParseTree node, int index, Phrase parent, int layer, List<Phrase> phrases) {
		if (node.getNode().isTerminal()) {
			return index + 1;
		}
		Phrase phrase = parent;
		String name = node.getNode().getName();
		if (!(name.startsWith("$") && name.endsWith("*$"))) {
			phrase = new Phrase(node, index, parent);
			phrase.setLayer(layer++);
			phrases.add(phrase);
		}
		int next = index;
		for (ParseTree child : node.getChildren()) {
			next = collectPhrases(child, next, phrase, layer, phrases);
		}
		if (phrase != parent) {
			phrase.setRightIndex(next - 1);
		}
		return next;
	}
}
