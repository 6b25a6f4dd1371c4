/*
 * Keeps the head and site on which StdfDataStore opens a part.
 */
package spry.reader.stdf;

import spry.input.DataRecord;

class PIR implements DataRecord {
	final int head;
	final int site;

	PIR(RecordBuffer b) {
		head = b.u1();
		site = b.u1();
	}
}
