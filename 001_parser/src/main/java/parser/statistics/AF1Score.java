package parser.statistics;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.cas.text.AnnotationFS;

/**
 * Compares a sentence's predicted constituents with its gold GrammaticUnits, counting true
 * positives, false positives and false negatives. A gold unit matches at most one prediction.
 */
public abstract class AF1Score {
	protected final String label;
	protected int truePositives, falsePositives, falseNegatives;
	protected Feature goldLabel, goldLayer, predictedLabel, predictedLayer;

	/**
	 * @param label
	 *            the only label counted, or null for all
	 * @param cas
	 *            the CAS whose label and layer features are compared, or null if none is
	 */
	protected AF1Score(String label, CAS cas) {
		this.label = label;
		if (cas != null) {
			TypeSystem ts = cas.getTypeSystem();
			goldLabel = ts.getFeatureByFullName("de.daltalia.kallimachos.coref.type.GrammaticUnit:Phrasetype");
			goldLayer = ts.getFeatureByFullName("de.daltalia.kallimachos.coref.type.GrammaticUnit:Layer");
			predictedLabel = ts.getFeatureByFullName("de.daltalia.kalimachos.coref.type.Constituent:ParseType");
			predictedLayer = ts.getFeatureByFullName("de.daltalia.kalimachos.coref.type.Constituent:Layer");
		}
	}

	/**
	 * The key under which a unit must match, or null if this score leaves the unit out.
	 */
	protected abstract String key(String label, int begin, int end, int layer);

	public void count(List<AnnotationFS> gold, List<AnnotationFS> predicted) {
		List<String> open = keys(gold, goldLabel, goldLayer);
		for (String key : keys(predicted, predictedLabel, predictedLayer)) {
			if (open.remove(key)) {
				truePositives++;
			} else {
				falsePositives++;
			}
		}
		falseNegatives += open.size();
	}

	protected List<String> keys(List<AnnotationFS> units, Feature labelFeature, Feature layerFeature) {
		List<String> keys = new ArrayList<String>();
		for (AnnotationFS unit : units) {
			String key = key(labelFeature == null ? null : unit.getStringValue(labelFeature), unit.getBegin(), unit.getEnd(),
					layerFeature == null ? 0 : unit.getIntValue(layerFeature));
			if (key != null) {
				keys.add(key);
			}
		}
		return keys;
	}

	public double precision() {
		return truePositives == 0 ? 0 : truePositives / (double) (truePositives + falsePositives);
	}

	public double recall() {
		return truePositives == 0 ? 0 : truePositives / (double) (truePositives + falseNegatives);
	}

	public double f1() {
		return truePositives == 0 ? 0 : 2 * precision() * recall() / (precision() + recall());
	}

	@Override
	public String toString() {
		return String.format(Locale.ROOT, "%s %s: TP=%d FP=%d FN=%d P=%.3f R=%.3f F1=%.3f", getClass().getSimpleName(),
				label == null ? "all" : label, truePositives, falsePositives, falseNegatives, precision(), recall(), f1());
	}
}
