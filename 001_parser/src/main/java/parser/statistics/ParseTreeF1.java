package parser.statistics;

import java.util.HashSet;
import java.util.List;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.text.AnnotationFS;

/**
 * One unit per sentence: a true positive when the predicted labelled spans are exactly the gold
 * ones; otherwise a false positive if anything was predicted and a false negative if the gold has
 * units.
 */
public class ParseTreeF1 extends AF1Score {

	public ParseTreeF1(CAS cas) {
		super(null, cas);
	}

	@Override
	protected String key(String label, int begin, int end, int layer) {
		return label + ":" + begin + ":" + end;
	}

	@Override
	public void count(List<AnnotationFS> gold, List<AnnotationFS> predicted) {
		List<String> goldKeys = keys(gold, goldLabel, goldLayer);
		List<String> predictedKeys = keys(predicted, predictedLabel, predictedLayer);
		if (new HashSet<String>(goldKeys).equals(new HashSet<String>(predictedKeys))) {
			truePositives++;
			return;
		}
		if (!predictedKeys.isEmpty()) {
			falsePositives++;
		}
		if (!goldKeys.isEmpty()) {
			falseNegatives++;
		}
	}
}
