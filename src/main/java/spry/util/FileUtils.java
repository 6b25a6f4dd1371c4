/*
 * Decides from file names which files and zip entries hold STDF data, looking through one trailing
 * .gz.
 */
package spry.util;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import spry.reader.stdf.StdfReader;

public class FileUtils {
	/**
	 * The extension once a trailing ".gz" is dropped, in lower case: a.stdf.gz gives stdf. Null when
	 * there is none.
	 */
	public static String getOriginalExtension(File file) {
		String name = file.getName().toLowerCase(Locale.ROOT);
		if (name.endsWith(".gz"))
			name = name.substring(0, name.length() - 3);
		int dot = name.lastIndexOf('.');
		// A name with no dot once .gz is dropped, such as data.gz, gives null.
		return dot < 0 ? null : name.substring(dot + 1);
	}

	public static Collection<ZipEntry> getZipStdfEntries(ZipFile zipFile) {
		return Collections.list(zipFile.entries()).stream().filter(entry -> {
			String ext = getOriginalExtension(new File(entry.getName()));
			// Zip entries inside the zip are left out even though zip counts as an STDF suffix, so
			// a.std.gz and b.stdf are kept but c.zip is not.
			return !entry.isDirectory() && ext != null && !ext.equals("zip") && StdfReader.isStdfSuffix(ext);
		}).collect(Collectors.toList());
	}
}
