/*
 * Keeps the record's one Cn text, from which StdfDataStore reads conditions.
 */
package spry.reader.stdf;

import spry.input.DataRecord;

class DTR implements DataRecord {
	final String text;

	DTR(RecordBuffer b) {
		text = b.cn();
	}
}
