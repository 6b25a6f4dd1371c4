/*
 * Reads the fields every test record shares and leaves each subclass to read the rest, build the
 * Test the first time a number appears, and wrap each result. testTxt stays empty unless a
 * subclass reads TEST_TXT.
 */
package spry.reader.stdf;

import java.util.Map;

import spry.input.DataRecord;
import spry.model.Pin;
import spry.model.Test;
import spry.model.test.TestResult;

/**
 * A PTR, MPR or FTR: a result of a test on a head and site.
 */
abstract class TestRecord implements DataRecord {
	final long testNum;
	final int head;
	final int site;
	final int testFlg;
	String testTxt = "";

	TestRecord(RecordBuffer b) {
		testNum = b.u4();
		head = b.u1();
		site = b.u1();
		testFlg = b.u1();
	}

	abstract Test makeTest(Map<Integer, Pin> pins);

	abstract TestResult makeResult(Test test);

	/**
	 * Sets what the test does not have yet from this record.
	 */
	void setDefaults(Test test) {
		if (test.getName() == null && !testTxt.isEmpty())
			test.setName(testTxt);
	}
}
