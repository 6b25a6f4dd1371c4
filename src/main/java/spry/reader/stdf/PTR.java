/*
 * Reads a parametric record with one result. The limits, unit and formats go to ParametricRecord,
 * and each result is a plain TestResult of that one value on a ParametricTest.
 */
package spry.reader.stdf;

import java.util.Map;

import spry.model.Pin;
import spry.model.Test;
import spry.model.test.ParametricTest;
import spry.model.test.TestResult;

class PTR extends ParametricRecord {
	final float result;

	PTR(RecordBuffer b) {
		super(b);
		b.skip(1); // PARM_FLG
		result = b.r4();
		readLimits(b);
		units = b.cn();
		readFormats(b);
	}

	@Override
	Test makeTest(Map<Integer, Pin> pins) {
		return new ParametricTest(testNum);
	}

	@Override
	TestResult makeResult(Test test) {
		return new TestResult(test, testFlg, result);
	}
}
