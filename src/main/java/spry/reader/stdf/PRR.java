/*
 * Keeps where a part was tested, its bins, position, test time and ID, which StdfDataStore uses to
 * close the part.
 */
package spry.reader.stdf;

import spry.input.DataRecord;

class PRR implements DataRecord {
	final int head;
	final int site;
	final int hardBin;
	final int softBin;
	final int x;
	final int y;
	final long testTime;
	final String partId;

	PRR(RecordBuffer b) {
		head = b.u1();
		site = b.u1();
		b.skip(3); // PART_FLG, NUM_TEST
		hardBin = b.u2();
		// A record that ends early gives 65535 for SOFT_BIN and -32768 for X and Y, not
		// RecordBuffer's 0.
		softBin = b.hasRemaining() ? b.u2() : 65535;
		x = b.hasRemaining() ? b.i2() : -32768;
		y = b.hasRemaining() ? b.i2() : -32768;
		testTime = b.u4();
		partId = b.cn();
	}
}
