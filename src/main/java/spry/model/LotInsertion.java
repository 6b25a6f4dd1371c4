/*
 * The base of one lot's run: it keeps the store that read it for good, along with a free user
 * comment, and subclasses supply the lot id and start time.
 */
package spry.model;

import java.util.Date;

/**
 * One lot's run of a data file.
 */
public abstract class LotInsertion {
	private final DataStore dataStore;
	private String userComment;

	protected LotInsertion(DataStore dataStore) {
		this.dataStore = dataStore;
	}

	/**
	 * The store that read this lot insertion.
	 */
	public DataStore getDataStore() {
		return dataStore;
	}

	public abstract String getLotId();

	public abstract Date getStartTime();

	public String getUserComment() {
		return userComment;
	}

	public void setUserComment(String userComment) {
		this.userComment = userComment;
	}
}
