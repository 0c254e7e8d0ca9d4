package parser.statistics;

import org.apache.uima.cas.CAS;

/**
 * Only units with the given label count; they match on their span and layer.
 */
public class LayeredLabeledF1 extends AF1Score {

	public LayeredLabeledF1(String label, CAS cas) {
		super(label, cas);
	}

	@Override
	protected String key(String label, int begin, int end, int layer) {
		return this.label.equals(label) ? begin + ":" + end + ":" + layer : null;
	}
}
