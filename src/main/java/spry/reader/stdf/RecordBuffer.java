/*
 * Reads typed fields in order from one record body, in the file's byte order. Unsigned types are
 * widened with masks, so the byte 0xff reads as 255 through u1 but as -1 through i1.
 */
package spry.reader.stdf;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * The body of one record. A field missing at the record's end reads as 0 or ""; a field cut in
 * the middle throws BufferUnderflowException.
 */
class RecordBuffer {
	private final ByteBuffer buffer;

	RecordBuffer(byte[] body, ByteOrder order) {
		buffer = ByteBuffer.wrap(body).order(order);
	}

	boolean hasRemaining() {
		return buffer.hasRemaining();
	}

	int u1() {
		return hasRemaining() ? buffer.get() & 0xff : 0;
	}

	int i1() {
		return hasRemaining() ? buffer.get() : 0;
	}

	int u2() {
		return hasRemaining() ? buffer.getShort() & 0xffff : 0;
	}

	int i2() {
		return hasRemaining() ? buffer.getShort() : 0;
	}

	long u4() {
		return hasRemaining() ? buffer.getInt() & 0xffffffffL : 0;
	}

	float r4() {
		return hasRemaining() ? buffer.getFloat() : 0;
	}

	String cn() {
		// A string cut short throws BufferUnderflowException from get. A missing length byte gives
		// an empty string.
		byte[] text = new byte[u1()];
		buffer.get(text);
		return new String(text, StandardCharsets.ISO_8859_1);
	}

	void skip(int count) {
		// The skip is clamped to what remains: skipping 27 bytes with 10 left stops at the end
		// rather than throwing.
		buffer.position(buffer.position() + Math.min(count, buffer.remaining()));
	}
}
