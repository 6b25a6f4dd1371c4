/*
 * Keeps the first MPR's pin map and RTN_INDX, plus the largest result count seen, which
 * MultiFileDataStore raises when it merges tests.
 */
package spry.model.test;

import java.util.Map;

import spry.model.Pin;

/**
 * The test of MPR records: one value per pin, or per result slot when the first MPR had no RTN_INDX.
 */
public class MultipleParametricTest extends ParametricTest {
	private final int[] defaultRtnIndx;
	/**
	 * Starts at 0 and never falls, since each update keeps the maximum.
	 */
	private int maxResultCount;

	public MultipleParametricTest(long number, Map<Integer, Pin> pinMap, int[] defaultRtnIndx) {
		super(number);
		this.pinMap = pinMap;
		this.defaultRtnIndx = defaultRtnIndx;
	}

	/**
	 * The first MPR's RTN_INDX, null when it had none.
	 */
	public int[] getDefaultRtn_indx() {
		return defaultRtnIndx;
	}

	public Integer getDefaultRtn_indx(int index) {
		// Throws NullPointerException when there was no RTN_INDX.
		return defaultRtnIndx[index];
	}

	public int getMaxResultCount() {
		return maxResultCount;
	}

	public void updateMaxResultCount(int resultCount) {
		maxResultCount = Math.max(maxResultCount, resultCount);
	}
}
