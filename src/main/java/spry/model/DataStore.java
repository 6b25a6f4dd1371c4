/*
 * The base store of data files and parts; getDataFile returns null for an index past the end, such
 * as 0 on an empty store.
 */
package spry.model;

import java.util.ArrayList;
import java.util.List;

import spry.input.DataFile;

public class DataStore {
	protected final List<DataFile> dataFiles = new ArrayList<>();
	private final PartResultHolder partResultHolder = new PartResultHolder();

	public PartResultHolder getPartResultHolder() {
		return partResultHolder;
	}

	public DataFile getDataFile(int index) {
		return index < dataFiles.size() ? dataFiles.get(index) : null;
	}
}
