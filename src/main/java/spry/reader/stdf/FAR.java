/*
 * Keeps the first body byte, CPU_TYPE, as 0 to 255; StdfReader reads the byte order from that byte
 * itself.
 */
package spry.reader.stdf;

import spry.input.DataRecord;

class FAR implements DataRecord {
	final int cpuType;

	FAR(RecordBuffer b) {
		cpuType = b.u1();
	}
}
