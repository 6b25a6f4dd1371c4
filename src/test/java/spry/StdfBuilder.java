/*
 * Builds STDF byte streams for tests in a chosen byte order, always starting with a FAR that names
 * that order. Record calls chain and append to one buffer. The helpers lay out each record's
 * fields in the order StdfReader's classes read them. sample, read and store run the bytes through
 * the same reader and store wiring the program uses.
 */
package spry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import spry.input.DataFile;
import spry.model.MultiFileDataStore;
import spry.reader.stdf.StdfDataStore;
import spry.reader.stdf.StdfReader;

/**
 * Writes the STDF V4 records of the tests: Byte is U1, Short U2, Integer U4, Float R4, String Cn, an
 * array its elements (byte[] as it is). All parts are on head 1.
 */
public class StdfBuilder {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final ByteOrder order;

	public StdfBuilder(ByteOrder order) {
		this.order = order;
		// CPU_TYPE 1 or 2 makes the reader switch to this order; the 4 is STDF_VER.
		record(0, 10, (byte) (order == ByteOrder.BIG_ENDIAN ? 1 : 2), (byte) 4);
	}

	public StdfBuilder record(int type, int subType, Object... fields) {
		// A body over 4096 bytes throws BufferOverflowException, and a Cn over 255 characters
		// wraps its length byte.
		ByteBuffer body = ByteBuffer.allocate(4096).order(order);
		for (Object field : fields) {
			// An Integer writes 4 bytes, so a bare int literal such as the 0 in mir fills a U4.
			// Any type not listed is cast to short[] and throws ClassCastException.
			if (field instanceof Byte)
				body.put((Byte) field);
			else if (field instanceof Short)
				body.putShort((Short) field);
			else if (field instanceof Integer)
				body.putInt((Integer) field);
			else if (field instanceof Float)
				body.putFloat((Float) field);
			else if (field instanceof String)
				body.put((byte) ((String) field).length()).put(((String) field).getBytes(StandardCharsets.ISO_8859_1));
			else if (field instanceof byte[])
				body.put((byte[]) field);
			else if (field instanceof float[])
				for (float value : (float[]) field)
					body.putFloat(value);
			else
				for (short value : (short[]) field)
					body.putShort(value);
		}
		// The length counts the body only. Its two bytes use this order, and then type and subtype
		// take one byte each.
		ByteBuffer header = ByteBuffer.allocate(4).order(order).putShort((short) body.position());
		out.write(header.array(), 0, 2);
		out.write(type);
		out.write(subType);
		out.write(body.array(), 0, body.position());
		return this;
	}

	public StdfBuilder mir(String lot, int startTime) {
		// The leading 0 is SETUP_T. The bytes after START_T fill the 7 that MIR skips: STAT_NUM,
		// MODE_COD, RTST_COD, PROT_COD, two bytes of BURN_TIM, and CMOD_COD.
		return record(1, 10, 0, startTime, (byte) 1, (byte) 'P', (byte) ' ', (byte) ' ', (short) 0, (byte) ' ', lot);
	}

	public StdfBuilder pir(int site) {
		return record(5, 10, (byte) 1, (byte) site);
	}

	public StdfBuilder ptr(int number, int site, int flags, float result, String name, String unit, Float low, Float high) {
		// 0x0e includes bits 4 and 8, which keep the limit scales unset. A null limit adds 0x40 or
		// 0x80, so ptr(400, ..., null, 2f) writes 0x4e and only the high limit 2 is set.
		int optFlag = 0x0e | (low == null ? 0x40 : 0) | (high == null ? 0x80 : 0);
		return record(15, 10, number, (byte) 1, (byte) site, (byte) flags, (byte) 0, result, name, "", (byte) optFlag,
				(byte) 0, (byte) 0, (byte) 0, low == null ? 0f : low, high == null ? 0f : high, unit);
	}

	/**
	 * An MPR whose pins are the PMR indexes given, or none.
	 */
	public StdfBuilder mpr(int number, int site, String name, float low, float high, float[] results, short... pins) {
		// RTN_ICNT is the pin count and RSLT_CNT the result count. The zero byte array fills
		// RTN_STAT, 2 bytes for 3 pins, and the two 0f values are START_IN and INCR_IN. With no
		// pins, the empty short array writes nothing and the reader leaves rtnIndx null.
		return record(15, 15, number, (byte) 1, (byte) site, (byte) 0, (byte) 0, (short) pins.length, (short) results.length,
				new byte[(pins.length + 1) / 2], results,
				name, "", (byte) 0x0e, (byte) 0, (byte) 0, (byte) 0, low, high, 0f, 0f, pins, "V");
	}

	public StdfBuilder ftr(int number, int site, int flags, String name, String result) {
		// 0xff is OPT_FLAG. Six ints and the first short fill the 27 bytes that FTR skips.
		// RTN_ICNT, PGM_ICNT and the FAIL_PIN count are then 0, so no arrays follow.
		return record(15, 20, number, (byte) 1, (byte) site, (byte) flags, (byte) 0xff, 0, 0, 0, 0, 0, 0, (short) 0,
				(short) 0, (short) 0, (short) 0, "", "", "", name, "", "", result);
	}

	public StdfBuilder prr(int site, int hardBin, int softBin, String partId) {
		// The zero byte and the short 1 are PART_FLG and NUM_TEST, which PRR skips. X and Y are 0,
		// and the test time is 250.
		return record(5, 20, (byte) 1, (byte) site, (byte) 0, (short) 1, (short) hardBin, (short) softBin, (short) 0,
				(short) 0, 250, partId);
	}

	public StdfBuilder mrr() {
		// The MRR body is four zero bytes, which the reader ignores.
		return record(1, 20, 0);
	}

	/**
	 * The store of the tests' tables: parts P1 (site 1, bin 1) and P2 (site 2, bin 2); PTR 100 VDD (P2
	 * retested), FTR 200 (P2 fails), MPR 300 LEAK on pins DQ0-DQ2 (P1's DQ1 out of limits), PTR 400 IDD
	 * under DTR conditions T=25 and T=85 (P2 fails), PTR 500 not executed, and MPR 50 with no pins, read last.
	 */
	public static MultiFileDataStore sample() throws IOException {
		// The start time is 1600000000 seconds. The three PMRs give pins 1 to 3 the logical names
		// DQ0 to DQ2.
		StdfBuilder stdf = new StdfBuilder(ByteOrder.LITTLE_ENDIAN).mir("L1", 1_600_000_000);
		for (int pin = 1; pin <= 3; pin++)
			stdf.record(1, 60, (short) pin, (short) 0, "CH" + pin, "", "DQ" + (pin - 1), (byte) 1, (byte) 1);
		// A PIR clears conditions, so on P1 only PTR 400, PTR 500 and MPR 50 carry T=25.
		stdf.pir(1).ptr(100, 1, 0, 2.5f, "VDD", "V", 1f, 3f).ftr(200, 1, 0, "FUNC", "")
				.mpr(300, 1, "LEAK", 0f, 1f, new float[] { 0.5f, 1.5f, 0.7f }, (short) 1, (short) 2, (short) 3)
				.record(50, 30, "COND:T=25").ptr(400, 1, 0, 1f, "IDD", "A", null, 2f)
				.ptr(500, 1, 0x10, 0f, "SKIP", "V", null, null).mpr(50, 1, "SLOTS", 0f, 1f, new float[] { 0.1f, 0.2f })
				.prr(1, 1, 1, "P1");
		// This PIR clears conditions again. P2's first VDD, its FTR and its MPR have none, while
		// PTR 400 and the retested VDD after the DTR carry T=85.
		stdf.pir(2).ptr(100, 2, 0x80, 5f, "VDD", "V", 1f, 3f).ftr(200, 2, 0x80, "FUNC", "")
				.mpr(300, 2, "LEAK", 0f, 1f, new float[] { 0.5f, 0.6f, 0.7f }, (short) 1, (short) 2, (short) 3)
				.record(50, 30, "COND:T=85").ptr(400, 2, 0x80, 2.5f, "IDD", "A", null, 2f)
				.ptr(100, 2, 0, 2f, "VDD", "V", 1f, 3f).prr(2, 2, 2, "P2");
		return stdf.mrr().store();
	}

	/**
	 * Reads the records into a store, as the programs do.
	 */
	public static StdfDataStore read(StdfReader reader, byte[] stdf) throws IOException {
		DataFile file = new DataFile(new File("test.stdf"));
		StdfDataStore store = new StdfDataStore(file);
		reader.setUser(store.getStdfUser());
		reader.addRecordUser(store.getRecordUser());
		// Parse errors are left in the reader for the caller to check, unlike QuickEditApp, which
		// throws on them.
		reader.readFile(new ByteArrayInputStream(stdf), file);
		return store;
	}

	public MultiFileDataStore store() throws IOException {
		MultiFileDataStore store = new MultiFileDataStore();
		// A fresh reader on each call, so repeated calls read the same bytes anew.
		store.addDataStore(read(new StdfReader(), bytes()));
		return store;
	}

	public byte[] bytes() {
		return out.toByteArray();
	}

	/**
	 * Writes the file, gzipped when its name ends in .gz.
	 */
	public File write(File file) throws IOException {
		// Closing the gzip stream finishes the compressed data before the file is returned.
		try (OutputStream stream = file.getName().endsWith(".gz") ? new GZIPOutputStream(Files.newOutputStream(file.toPath()))
				: Files.newOutputStream(file.toPath())) {
			stream.write(bytes());
		}
		return file;
	}
}
