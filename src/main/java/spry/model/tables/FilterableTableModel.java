/*
 * Lets a table model name its leading key columns; there are none by default.
 */
package spry.model.tables;

public interface FilterableTableModel {
	/**
	 * The count of leading columns that identify a row.
	 */
	public default int getKeyColumnCount() {
		return 0;
	}
}
