/*
 * Reads a functional test record, keeping only the common test fields, TEST_TXT and RSLT_TXT, and
 * skipping the rest in file order. Its tests carry no pins, and each result is an FTRResult with
 * the flags and result text.
 */
package spry.reader.stdf;

import java.util.Map;

import spry.model.Pin;
import spry.model.Test;
import spry.model.test.TestResult;
import spry.stdf.FTRResult;

class FTR extends TestRecord {
	final String rsltTxt;

	FTR(RecordBuffer b) {
		super(b);
		b.skip(27); // OPT_FLAG, CYCL_CNT, REL_VADR, REPT_CNT, NUM_FAIL, XFAIL_AD, YFAIL_AD, VECT_OFF
		int rtnIcnt = b.u2();
		int pgmIcnt = b.u2();
		// RTN_STAT and PGM_STAT pack two nibbles per byte, so 3 return indexes take 6 index bytes
		// plus 2 status bytes.
		b.skip(rtnIcnt * 2 + (rtnIcnt + 1) / 2 + pgmIcnt * 2 + (pgmIcnt + 1) / 2); // RTN_INDX, RTN_STAT, PGM_INDX, PGM_STAT
		// FAIL_PIN is a bit count followed by that many bits rounded up to bytes: 9 bits take 2
		// bytes.
		b.skip((b.u2() + 7) / 8); // FAIL_PIN
		b.cn(); // VECT_NAM
		b.cn(); // TIME_SET
		b.cn(); // OP_CODE
		testTxt = b.cn();
		b.cn(); // ALARM_ID
		b.cn(); // PROG_TXT
		rsltTxt = b.cn();
	}

	@Override
	Test makeTest(Map<Integer, Pin> pins) {
		return new Test(testNum);
	}

	@Override
	TestResult makeResult(Test test) {
		return new FTRResult(test, testFlg, rsltTxt);
	}
}
