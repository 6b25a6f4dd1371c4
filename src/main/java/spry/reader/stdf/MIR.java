/*
 * Keeps a lot's start time and lot ID, skipping the fields between them.
 */
package spry.reader.stdf;

import java.util.Date;

import spry.input.DataRecord;

public class MIR implements DataRecord {
	private final long startT;
	private final String lotId;

	MIR(RecordBuffer b) {
		b.skip(4); // SETUP_T
		startT = b.u4();
		b.skip(7); // STAT_NUM, MODE_COD, RTST_COD, PROT_COD, BURN_TIM, CMOD_COD
		lotId = b.cn();
	}

	public String getLot_id() {
		return lotId;
	}

	public Date getStartDate() {
		// START_T counts seconds, and the long product gives milliseconds without overflow:
		// 1600000000 becomes 1600000000000.
		return new Date(startT * 1000);
	}
}
