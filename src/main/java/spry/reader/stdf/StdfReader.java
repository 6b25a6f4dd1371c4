/*
 * Splits an STDF stream into records, each a four-byte header (length, then type and subtype)
 * followed by a body. makeRecord turns known types into record objects, which go to the StdfUser
 * and then to each RecordUser in the order they were added. Unknown types are skipped by their
 * length. Every record user is told to finish once reading stops, whether normally or on a parse
 * error.
 */
package spry.reader.stdf;

import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import spry.input.DataFile;
import spry.input.DataRecord;
import spry.input.RecordUser;

/**
 * Reads STDF V4 records and hands on those it knows, first to the user, then to each record user.
 */
public class StdfReader {
	private static final Set<String> STDF_SUFFIXES = Set.of("stdf", "std", "stdgz", "zip");
	private static long apiKey;
	private StdfUser user;
	private final List<RecordUser> recordUsers = new ArrayList<>();
	private final ParseErrors parseErrors = new ParseErrors();

	public static class ParseErrors {
		private final List<String> errors = new ArrayList<>();

		public List<String> getErrors() {
			return errors;
		}
	}

	public static void setApiKey(long key) {
		apiKey = key;
	}

	public static boolean isStdfSuffix(String suffix) {
		// The match ignores case, so STD and std both count.
		return STDF_SUFFIXES.contains(suffix.toLowerCase(Locale.ROOT));
	}

	public void setUser(StdfUser user) {
		this.user = user;
	}

	public void addRecordUser(RecordUser recordUser) {
		recordUsers.add(recordUser);
	}

	public ParseErrors getParseErrors() {
		return parseErrors;
	}

	/**
	 * Reads to the end, or to the first record that is cut short or malformed, which adds a parse
	 * error. The FAR's CPU_TYPE sets the byte order.
	 */
	public void readFile(InputStream in, DataFile file) throws IOException {
		ByteOrder order = ByteOrder.LITTLE_ENDIAN;
		// Holds the offset of each record's header, for messages: the first record is at 0, and a
		// FAR puts the next one at 6.
		long offset = 0;
		while (true) {
			byte[] header = in.readNBytes(4);
			if (header.length == 0)
				break;
			// A FAR's length is taken as 2, its CPU_TYPE and STDF_VER, because the byte order of
			// the length field is not known until the FAR is read.
			boolean far = header.length == 4 && header[2] == 0 && header[3] == 10;
			int length = header.length < 4 ? 0 : far ? 2 : ByteBuffer.wrap(header).order(order).getShort() & 0xffff;
			byte[] body = in.readNBytes(length);
			// An empty read ends the loop cleanly. A header of 1 to 3 bytes, or a body shorter
			// than its length, counts as a cut record.
			if (header.length < 4 || body.length < length) {
				parseErrors.getErrors().add(file.getName() + ": record cut short at offset " + offset);
				break;
			}
			if (far)
				order = body[0] == 1 ? ByteOrder.BIG_ENDIAN : body[0] == 2 ? ByteOrder.LITTLE_ENDIAN : order;
			DataRecord record;
			try {
				record = makeRecord(header[2] & 0xff, header[3] & 0xff, new RecordBuffer(body, order));
			} catch (BufferUnderflowException e) {
				parseErrors.getErrors().add(file.getName() + ": malformed record at offset " + offset);
				break;
			}
			if (record != null) {
				if (user != null)
					user.process(record);
				for (RecordUser recordUser : recordUsers)
					recordUser.processRecord(record, offset);
			}
			offset += 4 + length;
		}
		for (RecordUser recordUser : recordUsers)
			recordUser.finish();
	}

	private static DataRecord makeRecord(int type, int subType, RecordBuffer b) {
		// The key joins type and subtype as text, so 15.10 is a PTR and 15.15 an MPR.
		switch (type + "." + subType) {
		case "0.10":
			return new FAR(b);
		case "1.10":
			return new MIR(b);
		case "1.20":
			return new MRR();
		case "1.60":
			return new PMR(b);
		case "5.10":
			return new PIR(b);
		case "5.20":
			return new PRR(b);
		case "15.10":
			return new PTR(b);
		case "15.15":
			return new MPR(b);
		case "15.20":
			return new FTR(b);
		case "50.30":
			return new DTR(b);
		default:
			// Records of other types give null and are passed to no one.
			return null;
		}
	}
}
