/*
 * Wraps an input file plus an optional zip entry name; getName prefers the entry name set by
 * setStdfFile, so each zip entry's DataFile is named after its entry.
 */
package spry.input;

import java.io.File;

public class DataFile {
	private final File file;
	private String stdfFile;
	private String description;

	public DataFile(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	/**
	 * Names the STDF entry that this data file reads inside a zip file.
	 */
	public void setStdfFile(String stdfFile) {
		this.stdfFile = stdfFile;
	}

	public String getName() {
		return stdfFile != null ? stdfFile : file.getName();
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
