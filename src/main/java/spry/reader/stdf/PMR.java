/*
 * Builds a Pin from the index and the three Cn names after CHAN_TYP, read left to right in the
 * order Java evaluates the arguments.
 */
package spry.reader.stdf;

import spry.input.DataRecord;
import spry.model.Pin;

class PMR implements DataRecord {
	final Pin pin;

	PMR(RecordBuffer b) {
		int index = b.u2();
		b.skip(2); // CHAN_TYP
		pin = new Pin(index, b.cn(), b.cn(), b.cn());
	}
}
