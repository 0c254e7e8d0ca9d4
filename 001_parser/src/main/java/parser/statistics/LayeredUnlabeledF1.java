package parser.statistics;

import org.apache.uima.cas.CAS;

/**
 * Units match on their span and layer.
 */
public class LayeredUnlabeledF1 extends AF1Score {

	public LayeredUnlabeledF1(CAS cas) {
		super(null, cas);
	}

	@Override
	protected String key(String label, int begin, int end, int layer) {
		return begin + ":" + end + ":" + layer;
	}
}
