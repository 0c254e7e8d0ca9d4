/*
 * Exercises Util_impl on one nine-token sentence built by CasBuilder, with tokens 0 »Peter, 1 gab,
 * 2 sich, 3 dem, 4 Kind, 5 das, 6 Buch, 7 sagte and 8 er. Chunks over "dem Kind" and "das Buch"
 * exist in every test, while dependencies() adds one Dependency per token with its relation and
 * governor. The tests cover the XMI round trip with duplicate removal, type-system merging,
 * argument and attachment extraction, the case, reflexive and footnote tests, and constituency
 * navigation.
 */
package de.daltalia.mkrug.kall.typesystemutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.apache.uima.UIMAFramework;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;
import org.apache.uima.resource.metadata.TypeSystemDescription;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import parser.CasBuilder;

public class UtilImplTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The token "Buch," keeps its comma and "»Peter" keeps its leading mark, which the
	 * argument-text assertions depend on.
	 */
	private final CasBuilder c = new CasBuilder("»Peter/NE gab/VVFIN sich/PRF dem/ART Kind/NN das/ART Buch,/NN sagte/VVFIN er/PPER");
	private final Util_impl util = c.util;
	private final AnnotationFS[] deps = new AnnotationFS[9];
	/**
	 * These field initialisers run after c's, and JUnit makes a new instance for each test, so
	 * every test starts from a fresh CAS holding exactly these two chunks.
	 */
	private final AnnotationFS demKind = c.over("Chunk", 3, 4), dasBuch = c.over("Chunk", 5, 6);

	/** gab governs Peter (SB), sich (OA), Kind (DA), Buch (OA2) and sagte (CJ); sagte governs er. */
	private void dependencies() {
		// rels[i] and governors[i] describe token i; a governor of -1 marks the root, gab.
		String[] rels = { "SB", "--", "OA", "NK", "DA", "NK", "OA2", "CJ", "SB" };
		int[] governors = { 1, -1, 1, 4, 1, 6, 1, 1, 7 };
		// The order puts every governor before its dependents: 1 first, then 4, 6, 7, 0 and 2
		// under 1, then 3 under 4, 5 under 6 and 8 under 7. As a result, deps[governors[i]] is
		// already set when it is referenced.
		for (int i : new int[] { 1, 4, 6, 7, 0, 2, 3, 5, 8 }) {
			deps[i] = governors[i] < 0 ? c.over("Dependency", i, i, "DepRel", rels[i])
					: c.over("Dependency", i, i, "DepRel", rels[i], "Governor", deps[governors[i]]);
		}
	}

	@Test
	public void xmiRoundTripMergeAndDoubles() {
		// This chunk repeats demKind's span, so there are three chunks, and deleteDoubles brings
		// the count down to two.
		c.over("Chunk", 3, 4);
		File file = new File(tmp.getRoot(), "doc.xmi");
		Util_impl.serialize(c.cas, file);
		// The copy must come from createCas so its type system knows every type in the written
		// file.
		CAS copy = Util_impl.createCas();
		Util_impl.deserialize(copy, file);
		assertEquals(c.cas.getDocumentText(), copy.getDocumentText());
		Type chunk = copy.getTypeSystem().getType("de.daltalia.kalimachos.coref.type.Chunk");
		assertEquals(3, copy.getAnnotationIndex(chunk).size());
		new Util_impl(copy).deleteDoubles(chunk);
		assertEquals(2, copy.getAnnotationIndex(chunk).size());

		TypeSystemDescription extra = UIMAFramework.getResourceSpecifierFactory().createTypeSystemDescription();
		extra.addType("x.Extra", "", "uima.tcas.Annotation");
		TypeSystemDescription merged = Util_impl.mergeToDefaultTypesystems(extra);
		// The merged description holds both the extra type and the default types.
		assertNotNull(merged.getType("x.Extra"));
		assertNotNull(merged.getType("de.daltalia.kallimachos.coref.type.GrammaticUnit"));
	}

	@Test
	public void argumentsAndAttachmentsOfAVerb() {
		dependencies();
		assertEquals("DA", util.getDepRel(c.tokens.get(4)));
		// The sophisticated variant drops the leading » and the trailing comma and leaves out the
		// CJ conjunct. The plain variant keeps the raw covered text and adds CJ with the text of
		// sagte's subtree, "sagte er".
		assertEquals(List.of(p("SB", "Peter"), p("OA", "sich"), p("DA", "dem Kind"), p("OA2", "das Buch")),
				util.getArgumentsOfParserSophisticated(deps[1]));
		assertEquals(List.of(p("SB", "»Peter"), p("OA", "sich"), p("DA", "dem Kind"), p("OA2", "das Buch,"), p("CJ", "sagte er")),
				util.getArgumentsOfParser(deps[1]));
		// Only the DA and OA2 arguments appear, each paired with its chunk rather than a
		// dependency, since those are the only arguments with chunks over them.
		assertEquals(List.of(new Pair<>("DA", demKind), new Pair<>("OA2", dasBuch)), util.getArguments(deps[1]));
		assertTrue(util.getArguments(deps[4]).isEmpty());
		// Kind governs nothing, so it has no arguments; its NK dependent "dem" is reported as an
		// attachment paired with the chunk demKind.
		assertEquals(List.of(new Pair<>("NK", demKind)), util.getAttachments(deps[4]));
	}

	@Test
	public void caseReflexiveAndFootnote() {
		dependencies();
		// Accusative holds for the OA dependency of sich and for the chunk of the OA2 argument,
		// while the DA chunk counts as dative instead.
		assertTrue(util.isAccusative(deps[2]));
		assertTrue(util.isAccusative(dasBuch));
		assertFalse(util.isAccusative(demKind));
		assertTrue(util.isDativ(demKind));
		assertFalse(util.isDativ(deps[6]));
		assertTrue(util.isReflexivePronoun(deps[2]));
		assertFalse(util.isReflexivePronoun(deps[8]));

		AnnotationFS other = c.over("Sentence", 0, 1);
		// The TeiType annotation spans the whole text, yet only c.sentence is reported as a
		// footnote, not the shorter second sentence.
		c.add("TeiType", 0, c.cas.getDocumentText().length(), "Attributes", "place=footnotes");
		assertFalse(util.isFootNote(other));
		assertTrue(util.isFootNote(c.sentence));
		assertEquals("footnotes", c.sentence.getFeatureValueAsString(c.sentence.getType().getFeatureByBaseName("Enumeration")));
	}

	@Test
	public void constituencyQueries() {
		// The tree is ROOT > S > (NP over "dem Kind", NP over "er" > PPER over "er").
		AnnotationFS root = c.over("Constituent", 0, 8, "ParseType", "ROOT");
		AnnotationFS s = c.over("Constituent", 0, 8, "ParseType", "S", "Parent", root);
		AnnotationFS np = c.over("Constituent", 3, 4, "ParseType", "NP", "Parent", s);
		AnnotationFS er = c.over("Constituent", 8, 8, "ParseType", "NP", "Parent", s);
		AnnotationFS pper = c.over("Constituent", 8, 8, "ParseType", "PPER", "Parent", er);

		assertEquals(er, util.getConstituencyParent(pper, false));
		assertEquals(s, util.getConstituencyParent(er, false));
		// With allowLeafs true, the same-span PPER constituent is returned for er instead of S.
		assertEquals(pper, util.getConstituencyParent(er, true));
		assertEquals(s, util.getConstituencyParentByFS(np));
		// Only direct children are listed, in index order; pper belongs to er, not to s.
		assertEquals(List.of(np, er), util.getConstituencyChildren(s));
		assertTrue(util.isConstituencyTopSNode(s));
		assertFalse(util.isConstituencyTopSNode(np));
		assertTrue(util.isSNode(s) && !util.isSNode(np));
		assertTrue(util.isNPNode(np) && util.isNPNode(pper) && !util.isNPNode(s));
	}

	private static Pair<String, String> p(String rel, String text) {
		return new Pair<String, String>(rel, text);
	}
}
