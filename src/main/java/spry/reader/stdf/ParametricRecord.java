/*
 * Holds the limits, scales, unit and formats that PTR and MPR share. They are read in two steps
 * around each subclass's own fields and copied onto the Test only where it has none yet.
 */
package spry.reader.stdf;

import spry.model.Test;
import spry.model.test.ParametricTest;

/**
 * A PTR or MPR, with the limits, scales, unit and formats that its OPT_FLAG says are valid.
 */
abstract class ParametricRecord extends TestRecord {
	/**
	 * 0xff, with all bits set, stays when OPT_FLAG is absent, so no limit or scale is then
	 * applied.
	 */
	int optFlag = 0xff;
	int resScal;
	int llmScal;
	int hlmScal;
	float loLimit;
	float hiLimit;
	String units = "";
	String resFmt = "";
	String llmFmt = "";
	String hlmFmt = "";

	ParametricRecord(RecordBuffer b) {
		super(b);
	}

	void readLimits(RecordBuffer b) {
		testTxt = b.cn();
		b.cn(); // ALARM_ID
		if (b.hasRemaining())
			optFlag = b.u1();
		resScal = b.i1();
		llmScal = b.i1();
		hlmScal = b.i1();
		loLimit = b.r4();
		hiLimit = b.r4();
	}

	void readFormats(RecordBuffer b) {
		resFmt = b.cn();
		llmFmt = b.cn();
		hlmFmt = b.cn();
	}

	@Override
	void setDefaults(Test test) {
		super.setDefaults(test);
		if (test.getUnit() == null && !units.isEmpty())
			test.setUnit(units);
		// 0x10 or 0x40 rules out the low limit, and 0x20 or 0x80 the high one. OPT_FLAG 0x4e sets
		// only the high limit and passes only the result scale.
		if (test.getLowLimit() == null && (optFlag & 0x50) == 0)
			test.setLowLimit(loLimit);
		if (test.getHighLimit() == null && (optFlag & 0xa0) == 0)
			test.setHighLimit(hiLimit);
		((ParametricTest) test).setDefaults((optFlag & 1) == 0 ? resScal : null, (optFlag & 4) == 0 ? llmScal : null,
				(optFlag & 8) == 0 ? hlmScal : null, resFmt, llmFmt, hlmFmt);
	}
}
