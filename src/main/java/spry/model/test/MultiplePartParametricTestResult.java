/*
 * Holds an MPR's values by reference; the count is the array length, and both value getters index
 * the array, throwing for any index outside it.
 */
package spry.model.test;

import spry.model.Test;

/**
 * The values of one MPR.
 */
public class MultiplePartParametricTestResult extends TestResult {
	private final float[] values;

	public MultiplePartParametricTestResult(Test test, int flags, float[] values) {
		super(test, flags, 0);
		this.values = values;
	}

	@Override
	public int getResultCount() {
		return values.length;
	}

	@Override
	public float getResultN(int index) {
		return values[index];
	}

	public float getResultValue(int index) {
		return values[index];
	}
}
