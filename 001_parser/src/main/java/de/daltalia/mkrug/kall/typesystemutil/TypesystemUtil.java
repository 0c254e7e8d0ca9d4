/*
 * Resolves the project's annotation types and features by full name and answers span queries over
 * one CAS through uimaFIT's CasUtil: annotations covered by a span, the covering Sentence or
 * Chunk, and the POS tag inside a span. Dependency navigation is built on the Governor feature:
 * getParseChildren scans the covering sentence for dependencies whose Governor is the given one,
 * and getSuccessors applies it recursively to collect a subtree. The abstract methods leave
 * relations, arguments, constituency navigation and case tests to subclasses, which share the CAS
 * given at construction.
 */
package de.daltalia.mkrug.kall.typesystemutil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;
import org.apache.uima.fit.util.CasUtil;

/**
 * Queries over a CAS of the default type systems: type and feature lookups, coverage, and the
 * dependency and constituency relations that Util_impl builds on.
 */
public abstract class TypesystemUtil {
	/**
	 * Each type name is this prefix plus a short name, such as prefix + "Sentence".
	 */
	private static final String TYPE_PREFIX = "de.daltalia.kalimachos.coref.type.";

	/**
	 * Protected so subclasses select from the same CAS the lookups here use.
	 */
	protected CAS cas;

	public TypesystemUtil(CAS cas) {
		this.cas = cas;
	}

	public abstract String getDepRel(AnnotationFS actual);

	public abstract List<Pair<String, AnnotationFS>> getArguments(AnnotationFS dep);

	public abstract List<Pair<String, AnnotationFS>> getAttachments(AnnotationFS dep);

	public abstract List<Pair<String, String>> getArgumentsOfParser(AnnotationFS dep);

	public abstract List<Pair<String, String>> getArgumentsOfParserSophisticated(AnnotationFS dep);

	public abstract AnnotationFS getConstituencyParent(AnnotationFS anno, boolean allowLeafs);

	public abstract boolean isSNode(AnnotationFS x);

	public abstract boolean isNPNode(AnnotationFS x);

	public abstract boolean isConstituencyTopSNode(AnnotationFS x);

	public abstract List<AnnotationFS> getConstituencyChildren(AnnotationFS x);

	public abstract Feature getSFParseChildrenSpanFeature();

	public abstract Feature getSFParseParent();

	public abstract AnnotationFS getConstituencyParentByFS(AnnotationFS constituent);

	public abstract boolean isAccusative(AnnotationFS anno);

	public abstract boolean isDativ(AnnotationFS anno);

	public abstract boolean isReflexivePronoun(AnnotationFS anno);

	public abstract boolean isFootNote(AnnotationFS coveringAnnotation);

	public Type getSentenceType() {
		// The type is looked up again on every call; TypeSystem.getType gives null when the type
		// system has no such name.
		return cas.getTypeSystem().getType(TYPE_PREFIX + "Sentence");
	}

	public Type getPOSType() {
		return cas.getTypeSystem().getType(TYPE_PREFIX + "POS");
	}

	public Feature getPOSTagFeature() {
		return getPOSType().getFeatureByBaseName("PosTag");
	}

	public Type getDependencyType() {
		return cas.getTypeSystem().getType(TYPE_PREFIX + "Dependency");
	}

	public Feature depRelFeature() {
		return getDependencyType().getFeatureByBaseName("DepRel");
	}

	public Type getSFParseType() {
		return cas.getTypeSystem().getType(TYPE_PREFIX + "Constituent");
	}

	/**
	 * The label of a constituent.
	 */
	public Feature getSFParseFeature() {
		return getSFParseType().getFeatureByBaseName("ParseType");
	}

	/**
	 * Annotations of the type inside anno's span, in index order, as a fresh list.
	 */
	public List<AnnotationFS> getCovered(AnnotationFS anno, Type type) {
		// Copied into a new ArrayList, so callers can change the result without affecting
		// CasUtil's list; Annotator, for example, calls removeIf on it.
		return new ArrayList<AnnotationFS>(CasUtil.selectCovered(cas, type, anno));
	}

	public AnnotationFS getCoveringSentence(AnnotationFS anno) {
		// Of the sentences whose span encloses anno, the first in index order is returned, or null
		// if there is none.
		return first(CasUtil.selectCovering(cas, getSentenceType(), anno));
	}

	public AnnotationFS getCoveringChunk(AnnotationFS anno) {
		return first(CasUtil.selectCovering(cas, cas.getTypeSystem().getType(TYPE_PREFIX + "Chunk"), anno));
	}

	/**
	 * The tag of the first POS annotation inside anno's span, or null if there is none.
	 */
	public String getPosTag(AnnotationFS anno) {
		// Only the first POS inside the span counts, so for a chunk over "dem Kind" the tag of
		// "dem" is returned.
		AnnotationFS pos = first(getCovered(anno, getPOSType()));
		return pos == null ? null : pos.getFeatureValueAsString(getPOSTagFeature());
	}

	public boolean isVerb(AnnotationFS anno) {
		String posTag = getPosTag(anno);
		// Any tag beginning with "V" counts, e.g. VVFIN or VVPP; a span with no POS inside gives a
		// null tag and therefore false.
		return posTag != null && posTag.startsWith("V");
	}

	/**
	 * The dependencies of dep's sentence whose Governor is dep.
	 */
	public List<AnnotationFS> getParseChildren(AnnotationFS dep) {
		Feature governor = getDependencyType().getFeatureByBaseName("Governor");
		List<AnnotationFS> children = new ArrayList<AnnotationFS>();
		// Only dependencies inside dep's covering sentence are scanned, so dep must lie inside a
		// Sentence annotation.
		for (AnnotationFS a : getCovered(getCoveringSentence(dep), getDependencyType())) {
			// A root dependency has no Governor, so its value is null and never equals dep.
			if (dep.equals(a.getFeatureValue(governor))) {
				children.add(a);
			}
		}
		return children;
	}

	/**
	 * dep itself and all the dependencies below it.
	 */
	public List<AnnotationFS> getSuccessors(AnnotationFS dep) {
		List<AnnotationFS> successors = new ArrayList<AnnotationFS>();
		// dep comes first and then each child's subtree, in the children's index order. This makes
		// the list a pre-order walk: with UtilImplTest's dependencies, the successors of gab are
		// the tokens 1, 0, 2, 4, 3, 6, 5, 7, 8.
		successors.add(dep);
		for (AnnotationFS child : getParseChildren(dep)) {
			successors.addAll(getSuccessors(child));
		}
		return successors;
	}

	private static AnnotationFS first(List<AnnotationFS> annotations) {
		// An empty list gives null rather than an exception.
		return annotations.isEmpty() ? null : annotations.get(0);
	}
}
