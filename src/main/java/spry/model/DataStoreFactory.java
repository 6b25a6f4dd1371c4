/*
 * Opens input streams for STDF data, buffering every stream and choosing decompression from the
 * name alone, never from the content.
 */
package spry.model;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

public class DataStoreFactory {
	public static InputStream openStream(File file) throws IOException {
		return openStream(file.getName(), new FileInputStream(file));
	}

	/**
	 * Buffers the stream of the named input, and gunzips it when the name ends in .gz or .stdgz.
	 */
	public static InputStream openStream(String name, InputStream in) throws IOException {
		InputStream buffered = new BufferedInputStream(in);
		// Lower-casing with the root locale makes "LOT.STDGZ" match as well, whatever the default
		// locale.
		String lower = name.toLowerCase(Locale.ROOT);
		return lower.endsWith(".gz") || lower.endsWith(".stdgz") ? new GZIPInputStream(buffered) : buffered;
	}
}
