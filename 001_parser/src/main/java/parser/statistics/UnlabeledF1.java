package parser.statistics;

/**
 * Units match on their span alone.
 */
public class UnlabeledF1 extends AF1Score {

	public UnlabeledF1() {
		super(null, null);
	}

	@Override
	protected String key(String label, int begin, int end, int layer) {
		return begin + ":" + end;
	}
}
