/*
 * Builds UIMA CASes from four type system descriptors bundled next to this class, and answers
 * questions about parsed German text over the CAS held in the inherited cas field. These questions
 * cover dependency labels, verb arguments and phrase text, constituency parents and children, case
 * labels and footnotes. The instance methods work through helpers from the superclass, such as
 * getCovered, getParseChildren, depRelFeature and getSFParseType. The static methods create or
 * merge type systems and read or write XMI files. isFootNote can write a feature value as a side
 * effect, and deleteDoubles removes annotations from the indexes.
 */
package de.daltalia.mkrug.kall.typesystemutil;

import java.awt.Point;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.XmiCasDeserializer;
import org.apache.uima.cas.impl.XmiCasSerializer;
import org.apache.uima.cas.text.AnnotationFS;
import org.apache.uima.fit.factory.TypeSystemDescriptionFactory;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.resource.metadata.TypePriorities;
import org.apache.uima.resource.metadata.TypePriorityList;
import org.apache.uima.resource.metadata.TypeSystemDescription;
import org.apache.uima.resource.metadata.impl.TypePriorities_impl;
import org.apache.uima.util.CasCreationUtils;
import org.xml.sax.SAXException;

public class Util_impl extends TypesystemUtil {

	public Util_impl(CAS cas) {
		super(cas);
	}

	/**
	 * Merges the default descriptors into one type system and creates a CAS with no type
	 * priorities or index definitions. On failure the stack trace is printed and null is returned,
	 * so callers must check the result.
	 */
	public static CAS createCas() {
		Collection<TypeSystemDescription> tsds = createDefaultTypesystems();
		try {
			TypeSystemDescription mergeTypeSystems = CasCreationUtils.mergeTypeSystems(tsds);
			return CasCreationUtils.createCas(mergeTypeSystems, null, null);
		} catch (ResourceInitializationException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Loads the four XML descriptors from the classpath and returns them in a mutable list, in the
	 * order basic, internal, coref, Ruta helper. mergeToDefaultTypesystems relies on that list
	 * being mutable when it appends one more descriptor. A missing resource makes getResource
	 * return null, so toString then throws a NullPointerException.
	 */
	private static Collection<TypeSystemDescription> createDefaultTypesystems() {
		TypePriorities typePriorities = new TypePriorities_impl();
		TypePriorityList priorityList = typePriorities.addPriorityList();
		priorityList.addType("de.daltalia.kalimachos.coref.type.DummyAccessType");

		URL resourceCoref = Util_impl.class.getResource("MiKalliTypesystem.xml");
		URL resourceInternal = Util_impl.class.getResource("InternalTypeSystem.xml");
		URL resourceBasic = Util_impl.class.getResource("BasicTypeSystem.xml");
		URL resourceRutaHelper = Util_impl.class.getResource("RutaHelperTypeSystem.xml");

		TypeSystemDescription tsdCoref = TypeSystemDescriptionFactory.createTypeSystemDescriptionFromPath(resourceCoref.toString());
		TypeSystemDescription tsdInternal = TypeSystemDescriptionFactory.createTypeSystemDescriptionFromPath(resourceInternal.toString());
		TypeSystemDescription tsdBasic = TypeSystemDescriptionFactory.createTypeSystemDescriptionFromPath(resourceBasic.toString());
		TypeSystemDescription tsdRutaHelper = TypeSystemDescriptionFactory.createTypeSystemDescriptionFromPath(resourceRutaHelper
				.toString());
		Collection<TypeSystemDescription> tsds = new ArrayList<TypeSystemDescription>();
		tsds.add(tsdBasic);
		tsds.add(tsdInternal);
		tsds.add(tsdCoref);
		tsds.add(tsdRutaHelper);
		return tsds;
	}

	@Override
	public String getDepRel(AnnotationFS actual) {
		List<AnnotationFS> covered = getCovered(actual, getDependencyType());
		if (covered.size() == 0) {
			return null;
		}
		return covered.get(0).getFeatureValueAsString(depRelFeature());
	}

	@Override
	public List<Pair<String, AnnotationFS>> getArguments(AnnotationFS dep) {
		List<Pair<String, AnnotationFS>> args = new ArrayList<Pair<String, AnnotationFS>>();
		if (!isVerb(dep)) {
			return args;
		}
		List<AnnotationFS> parseChildren = getParseChildren(dep);
		for (AnnotationFS child : parseChildren) {
			AnnotationFS coveringChunk = getCoveringChunk(child);
			if (coveringChunk != null) {
				String depRel = child.getFeatureValueAsString(depRelFeature());
				args.add(new Pair<String, AnnotationFS>(depRel, coveringChunk));
			}
		}
		return args;
	}

	@Override
	public List<Pair<String, AnnotationFS>> getAttachments(AnnotationFS dep) {
		List<Pair<String, AnnotationFS>> args = new ArrayList<Pair<String, AnnotationFS>>();
		List<AnnotationFS> parseChildren = getParseChildren(dep);
		for (AnnotationFS child : parseChildren) {
			AnnotationFS coveringChunk = getCoveringChunk(child);
			if (coveringChunk != null) {
				String depRel = child.getFeatureValueAsString(depRelFeature());
				args.add(new Pair<String, AnnotationFS>(depRel, coveringChunk));
			}
		}
		return args;
	}

	@Override
	public List<Pair<String, String>> getArgumentsOfParser(AnnotationFS dep) {
		List<Pair<String, String>> args = new ArrayList<Pair<String, String>>();
		if (!isVerb(dep)) {
			return args;
		}
		List<AnnotationFS> parseChildren = getParseChildren(dep);
		for (AnnotationFS child : parseChildren) {
			String depRel = child.getFeatureValueAsString(depRelFeature());
			List<AnnotationFS> successors = getSuccessors(child);
			int min = cas.getDocumentText().length();
			int max = 0;
			for (AnnotationFS a : successors) {
				if (a.getBegin() < min) {
					min = a.getBegin();
				}
				if (a.getEnd() > max) {
					max = a.getEnd();
				}
			}
			String phrase = cas.getDocumentText().substring(min, max);
			args.add(new Pair<String, String>(depRel, phrase));
		}
		return args;
	}

	@Override
	public List<Pair<String, String>> getArgumentsOfParserSophisticated(AnnotationFS dep) {
		List<Pair<String, String>> args = new ArrayList<Pair<String, String>>();
		if (!isVerb(dep)) {
			return args;
		}
		List<AnnotationFS> parseChildren = getParseChildren(dep);
		for (AnnotationFS child : parseChildren) {
			String depRel = child.getFeatureValueAsString(depRelFeature());
			if (depRel.matches("OC|CJ|--|CD|CP")) {
				continue;
			}
			List<AnnotationFS> successors = getParseChildren(child);
			// the child itself is part of the phrase span
			successors.add(child);
			int min = cas.getDocumentText().length();
			int max = 0;
			for (AnnotationFS a : successors) {
				if (a.getBegin() < min) {
					min = a.getBegin();
				}
				if (a.getEnd() > max) {
					max = a.getEnd();
				}
			}
			String phrase = cas.getDocumentText().substring(min, max);

			if (phrase.endsWith(",")) {
				phrase = phrase.substring(0, phrase.length() - 1);
			}
			if (phrase.startsWith("»")) {
				phrase = phrase.substring(1);
			}

			args.add(new Pair<String, String>(depRel, phrase));
		}
		return args;
	}

	@Override
	public AnnotationFS getConstituencyParent(AnnotationFS anno, boolean allowLeafs) {
		List<AnnotationFS> covered = getCovered(getCoveringSentence(anno), getSFParseType());
		String annoType = anno.getFeatureValueAsString(getSFParseFeature());
		AnnotationFS smallest = null;

		for (AnnotationFS a : covered) {
			if (a.getBegin() <= anno.getBegin() && a.getEnd() >= anno.getEnd()) {
				String constType = a.getFeatureValueAsString(getSFParseFeature());
				if (a.getBegin() == anno.getBegin() && a.getEnd() == anno.getEnd() && constType.equals(annoType)) {
					continue;
				}
				if (!allowLeafs) {
					if (isConstituencyLeaf(a)) {
						continue;
					}
				}
				if (smallest == null) {
					smallest = a;
				} else if (a.getBegin() >= smallest.getBegin() && a.getEnd() <= smallest.getEnd()) {
					smallest = a;
				}
			}
		}
		return smallest;
	}

	/**
	 * Because matches needs the whole label to equal one of the alternatives, "PPER" counts as a
	 * leaf but "PPERX" does not.
	 */
	private boolean isConstituencyLeaf(AnnotationFS a) {
		String type = a.getFeatureValueAsString(getSFParseFeature());
		if (type.matches("PIS|PIAT|PIDAT|PPER|PPOSS|PPOSAT|PRELS|PRELAT|PRF|PWS|PWAT|PWAV|PDS|PDAT")) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isSNode(AnnotationFS x) {
		String phraseType = x.getFeatureValueAsString(getSFParseFeature());
		if (phraseType.matches("S|CS|NUR|DL")) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isNPNode(AnnotationFS x) {
		String phraseType = x.getFeatureValueAsString(getSFParseFeature());
		if (phraseType.startsWith("N")
				|| phraseType.matches("PIS|PIAT|PIDAT|PPER|PPOSS|PPOSAT|PRELS|PRELAT|PRF|PWS|PWAT|PWAV|PDS|PDAT")) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isConstituencyTopSNode(AnnotationFS x) {
		if (x == null) {
			return false;
		}
		AnnotationFS parent = getConstituencyParentByFS(x);
		if (parent != null) {
			String parseType = parent.getFeatureValueAsString(getSFParseFeature());
			if (parseType.equals("ROOT")) {
				return true;
			}
		}
		return false;
	}

	@Override
	public List<AnnotationFS> getConstituencyChildren(AnnotationFS x) {
		List<AnnotationFS> children = new ArrayList<AnnotationFS>();
		if (x == null) {
			return children;
		}
		for (AnnotationFS a : getCovered(getCoveringSentence(x), getSFParseType())) {
			AnnotationFS parent = getConstituencyParentByFS(a);
			if (parent != null && parent.equals(x)) {
				children.add(a);
			}
		}
		return children;
	}

	@Override
	public Feature getSFParseChildrenSpanFeature() {
		return getSFParseType().getFeatureByBaseName("ChildrenAnnos");
	}

	@Override
	public Feature getSFParseParent() {
		return getSFParseType().getFeatureByBaseName("Parent");
	}

	@Override
	public AnnotationFS getConstituencyParentByFS(AnnotationFS constituent) {
		return (AnnotationFS) constituent.getFeatureValue(getSFParseParent());
	}

	@Override
	public boolean isAccusative(AnnotationFS anno) {
		if (anno.getType().equals(getDependencyType())) {
			return anno.getFeatureValueAsString(depRelFeature()).matches("OA|OA2");
		}
		List<AnnotationFS> covered = getCovered(anno, getDependencyType());
		if (covered.size() == 1) {
			return covered.get(0).getFeatureValueAsString(depRelFeature()).matches("OA|OA2");
		} else if (covered.size() > 1) {
			for (AnnotationFS a : covered) {
				if (a.getFeatureValueAsString(depRelFeature()).matches("OA|OA2")) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean isDativ(AnnotationFS anno) {
		if (anno.getType().equals(getDependencyType())) {
			return anno.getFeatureValueAsString(depRelFeature()).matches("DA");
		}
		List<AnnotationFS> covered = getCovered(anno, getDependencyType());
		if (covered.size() == 1) {
			return covered.get(0).getFeatureValueAsString(depRelFeature()).matches("DA");
		} else if (covered.size() > 1) {
			for (AnnotationFS a : covered) {
				if (a.getFeatureValueAsString(depRelFeature()).matches("DA")) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean isReflexivePronoun(AnnotationFS anno) {
		String posTag = getPosTag(anno);
		if (posTag != null && posTag.startsWith("PRF")) {
			return true;
		}
		return false;

	}

	@Override
	public boolean isFootNote(AnnotationFS coveringAnnotation) {
		Type teiType = cas.getTypeSystem().getType("de.daltalia.kalimachos.coref.type.TeiType");
		Feature attributes = teiType.getFeatureByBaseName("Attributes");
		Feature enumFeat = coveringAnnotation.getType().getFeatureByBaseName("Enumeration");
		String enumString = coveringAnnotation.getFeatureValueAsString(enumFeat);
		if (enumString != null && enumString.contains("footnotes")) {
			return true;
		}
		for (AnnotationFS teiAnno : cas.getAnnotationIndex(teiType)) {
			if (teiAnno.getBegin() == coveringAnnotation.getBegin() && teiAnno.getEnd() == coveringAnnotation.getEnd()) {
				String teiString = teiAnno.getFeatureValueAsString(attributes);
				if (teiString.contains("footnotes")) {
					coveringAnnotation.setFeatureValueFromString(enumFeat, "footnotes");
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Reads the XMI file into the given CAS. Errors are only printed, so callers get no signal
	 * that reading failed.
	 */
	public static void deserialize(CAS cas, File f) {
		try (FileInputStream in = new FileInputStream(f)) {
			XmiCasDeserializer.deserialize(in, cas);
		} catch (SAXException | IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the CAS as XMI. As with deserialize, errors are only printed.
	 */
	public static void serialize(CAS cas, File out) {
		try (FileOutputStream os = new FileOutputStream(out)) {
			// The file is written to out itself; its folder must exist.
			XmiCasSerializer.serialize(cas, os);
		} catch (IOException | SAXException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the first annotation of each begin/end pair in index order and removes the later ones;
	 * type and features other than the offsets are ignored. For example, annotations at 0–5, 0–5
	 * and 0–7 lose only the second 0–5. Point works as a key for the pair because its equals and
	 * hashCode use both coordinates.
	 */
	public void deleteDoubles(Type type) {
		List<AnnotationFS> toDel = new ArrayList<>();
		HashSet<Point> set = new HashSet<Point>();
		for (AnnotationFS a : cas.getAnnotationIndex(type)) {
			Point p = new Point(a.getBegin(), a.getEnd());
			if (set.contains(p)) {
				toDel.add(a);
			} else {
				set.add(p);
			}
		}
		// Removal happens after the loop so the index is not changed while it is being iterated.
		for (AnnotationFS del : toDel) {
			cas.removeFsFromIndexes(del);
		}
	}

	/**
	 * Appends tsd to a fresh list of default descriptors and merges them. If the merge fails, tsd
	 * is returned unmerged.
	 */
	public static TypeSystemDescription mergeToDefaultTypesystems(TypeSystemDescription tsd) {
		Collection<TypeSystemDescription> defTs = createDefaultTypesystems();
		defTs.add(tsd);
		try {
			return CasCreationUtils.mergeTypeSystems(defTs);
		} catch (ResourceInitializationException e) {
			e.printStackTrace();
		}
		return tsd;
	}

}
