/*
 * Builds a one-sentence CAS from a string of "word/TAG" items. The words, joined by single spaces,
 * form the document text; each word gets a POS annotation carrying its tag, and a Sentence spans
 * the whole text. over and add then create further indexed annotations of the project types, with
 * features set from name/value pairs.
 */
package parser;

import de.daltalia.mkrug.kall.typesystemutil.Util_impl;

import java.util.ArrayList;
import java.util.List;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;

/**
 * Builds a one-sentence CAS of the project's type systems from "word/TAG" tokens.
 */
public class CasBuilder {
	public final CAS cas = Util_impl.createCas();
	public final Util_impl util = new Util_impl(cas);
	public final List<AnnotationFS> tokens = new ArrayList<AnnotationFS>();
	public final AnnotationFS sentence;

	public CasBuilder(String taggedTokens) {
		String[] tagged = taggedTokens.split(" ");
		StringBuilder text = new StringBuilder();
		for (String token : tagged) {
			// Each item is split at its last '/', so a word may itself contain '/'; for example
			// "a/b/NN" gives the word a/b and the tag NN.
			text.append(text.length() > 0 ? " " : "").append(token, 0, token.lastIndexOf('/'));
		}
		cas.setDocumentText(text.toString());
		int begin = 0;
		for (String token : tagged) {
			// Offsets are recomputed from the word lengths plus one separating space. For
			// "Leber/NN Milz/NN", Leber covers 0-5 and Milz covers 6-10.
			int end = begin + token.lastIndexOf('/');
			tokens.add(add("POS", begin, end, "PosTag", token.substring(token.lastIndexOf('/') + 1)));
			begin = end + 1;
		}
		sentence = add("Sentence", 0, text.length());
	}

	/**
	 * Adds an indexed annotation over the tokens first..last with name/value feature pairs.
	 */
	public AnnotationFS over(String type, int first, int last, Object... features) {
		// first and last are token indexes; the span runs from the first token's begin to the last
		// token's end.
		return add(type, tokens.get(first).getBegin(), tokens.get(last).getEnd(), features);
	}

	public AnnotationFS add(String typeName, int begin, int end, Object... features) {
		// The kalimachos namespace is tried first and the kallimachos one second; Constituent is
		// found in the first and GrammaticUnit in the second.
		Type type = cas.getTypeSystem().getType("de.daltalia.kalimachos.coref.type." + typeName);
		if (type == null) {
			type = cas.getTypeSystem().getType("de.daltalia.kallimachos.coref.type." + typeName);
		}
		AnnotationFS a = cas.createAnnotation(type, begin, end);
		// features alternates between name and value. A FeatureStructure value is stored as a
		// reference, and any other value by its string form, so the Integer 0 for Layer becomes
		// "0".
		for (int i = 0; i < features.length; i += 2) {
			if (features[i + 1] instanceof FeatureStructure) {
				a.setFeatureValue(type.getFeatureByBaseName((String) features[i]), (FeatureStructure) features[i + 1]);
			} else {
				a.setFeatureValueFromString(type.getFeatureByBaseName((String) features[i]), String.valueOf(features[i + 1]));
			}
		}
		// Indexing makes the annotation visible to selectCovered and selectCovering.
		cas.addFsToIndexes(a);
		return a;
	}
}
