/*
 * Wraps one value with the parent's flags, but its failure comes from the limits alone and not
 * from those flags.
 */
package spry.model.test;

import spry.model.Test;

/**
 * One value of a multiple result, failing when strictly outside its test's limits. The test is the
 * parent's when none is given.
 */
public class FlyweightResult extends TestResult {
	public FlyweightResult(TestResult parent, float value, Test test) {
		super(test == null ? parent.getTest() : test, parent.getFlags(), value);
	}

	@Override
	public boolean isTestFailed() {
		Float low = getTest().getLowLimit();
		Float high = getTest().getHighLimit();
		// A null limit bounds nothing; a low limit of 1.0 with a value of 0.9 fails.
		return low != null && getResultN(0) < low || high != null && getResultN(0) > high;
	}
}
