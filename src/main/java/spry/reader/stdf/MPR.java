/*
 * Reads a parametric record with many results: the results array, the limits and unit through
 * ParametricRecord, and the pin indexes when present. Its test holds the pin map and those
 * indexes, and each result raises that test's largest result count.
 */
package spry.reader.stdf;

import java.util.Map;

import spry.model.Pin;
import spry.model.Test;
import spry.model.test.MultipleParametricTest;
import spry.model.test.MultiplePartParametricTestResult;
import spry.model.test.TestResult;

class MPR extends ParametricRecord {
	final float[] results;
	int[] rtnIndx;

	MPR(RecordBuffer b) {
		super(b);
		b.skip(1); // PARM_FLG
		int rtnIcnt = b.u2();
		results = new float[b.u2()];
		// RTN_STAT comes before the results at two nibbles per byte, so 3 pins take 2 bytes.
		b.skip((rtnIcnt + 1) / 2); // RTN_STAT
		for (int i = 0; i < results.length; i++)
			results[i] = b.r4();
		readLimits(b);
		b.skip(8); // START_IN, INCR_IN
		// rtnIndx stays null when the record has no pins or ends before RTN_INDX. UNITS and the
		// formats then read as empty.
		if (rtnIcnt > 0 && b.hasRemaining()) {
			rtnIndx = new int[rtnIcnt];
			for (int i = 0; i < rtnIcnt; i++)
				rtnIndx[i] = b.u2();
		}
		units = b.cn();
		b.cn(); // UNITS_IN
		readFormats(b);
	}

	@Override
	Test makeTest(Map<Integer, Pin> pins) {
		return new MultipleParametricTest(testNum, pins, rtnIndx);
	}

	@Override
	TestResult makeResult(Test test) {
		((MultipleParametricTest) test).updateMaxResultCount(results.length);
		return new MultiplePartParametricTestResult(test, testFlg, results);
	}
}
