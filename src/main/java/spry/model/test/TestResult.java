/*
 * A single-valued result whose flags decide pass or fail. Its value may be reparsed from text, and
 * its test may be repointed when stores merge. Subclasses override the count, the value and the
 * flags.
 */
package spry.model.test;

import spry.model.Test;

/**
 * One result of a test, with the record's TEST_FLG.
 */
public class TestResult {
	private Test test;
	private final int flags;
	private float value;
	private String conditions;

	public TestResult(Test test, int flags, float value) {
		this.test = test;
		this.flags = flags;
		this.value = value;
	}

	public Test getTest() {
		return test;
	}

	public void setTest(Test test) {
		this.test = test;
	}

	protected int getFlags() {
		return flags;
	}

	/**
	 * Bit 7 (0x80) marks failure; isTestFailedInvalid reads bit 6 (0x40).
	 */
	public boolean isTestFailed() {
		return (getFlags() & 0x80) != 0;
	}

	public boolean isTestFailedInvalid() {
		return (getFlags() & 0x40) != 0;
	}

	/**
	 * The result is invalid (bit 1), the test was not executed (bit 4) or it was aborted (bit 5).
	 */
	public boolean isCompleteResultNotValid() {
		return (getFlags() & 0x32) != 0;
	}

	public int getResultCount() {
		return 1;
	}

	public float getResultN(int index) {
		// The index is ignored, since there is only one value.
		return value;
	}

	public void setResultString(String result) {
		// Text that is not a float throws NumberFormatException.
		value = Float.parseFloat(result);
	}

	/**
	 * The DTR conditions the test ran under, null when none.
	 */
	public String getConditions() {
		return conditions;
	}

	public void setConditions(String conditions) {
		this.conditions = conditions;
	}
}
