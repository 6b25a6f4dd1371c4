/*
 * Opens every STDF input of a data file when constructed and then hands the inputs out in order.
 * Each input is a pair of a DataFile and a buffered, possibly gunzipped stream from
 * DataStoreFactory. A zip file stays open for the iterator's whole life, because its entry streams
 * read from it, and close shuts it.
 */
package spry.input;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import spry.model.DataStoreFactory;
import spry.util.FileUtils;
import spry.util.Pair;

/**
 * The STDF inputs of one data file: the file itself, or each STDF entry of a zip file.
 */
public class DataFileIterator implements Iterator<Pair<DataFile, InputStream>>, AutoCloseable {
	private final Iterator<Pair<DataFile, InputStream>> inputs;
	private ZipFile zipFile;

	public DataFileIterator(DataFile dataFile) throws IOException {
		List<Pair<DataFile, InputStream>> list = new ArrayList<>();
		if (!"zip".equals(FileUtils.getOriginalExtension(dataFile.getFile()))) {
			list.add(new Pair<>(dataFile, DataStoreFactory.openStream(dataFile.getFile())));
		} else {
			zipFile = new ZipFile(dataFile.getFile());
			for (ZipEntry entry : FileUtils.getZipStdfEntries(zipFile)) {
				// Each entry gets its own DataFile on the same zip file, named by the entry.
				DataFile entryFile = new DataFile(dataFile.getFile());
				entryFile.setStdfFile(entry.getName());
				list.add(new Pair<>(entryFile, DataStoreFactory.openStream(entry.getName(), zipFile.getInputStream(entry))));
			}
		}
		inputs = list.iterator();
	}

	@Override
	public boolean hasNext() {
		return inputs.hasNext();
	}

	@Override
	public Pair<DataFile, InputStream> next() {
		return inputs.next();
	}

	@Override
	public void close() throws IOException {
		// Closing the ZipFile also closes every entry stream taken from it.
		if (zipFile != null)
			zipFile.close();
	}
}
