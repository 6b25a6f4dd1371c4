/*
 * The base of Swing table models over a store. setDataStore keeps the store and calls
 * recreateTable, which asks the subclass for new column arrays and then fires a structure change.
 * JTable's cell reads and writes pass through getValueAt and setValueAt to the subclass's getValue
 * and setValue. Column names and classes come from the two arrays by index.
 */
package spry.model.tables;

import javax.swing.table.AbstractTableModel;

import spry.model.NullDataStoreException;
import spry.model.RecordBasedDataStore;

/**
 * A table of a data store, one row unit T per row. The subclasses call setDataStore once their own
 * fields exist.
 */
public abstract class AbstractDataStoreBasedTableModel<T> extends AbstractTableModel {
	private static final long serialVersionUID = 1L;
	protected RecordBasedDataStore dataStore;
	/**
	 * Empty until makeColumnLists runs, so the table has no columns before a store is set.
	 */
	protected String[] columnNames = {};
	protected Class<?>[] columnTypes = {};

	protected AbstractDataStoreBasedTableModel() {
	}

	protected AbstractDataStoreBasedTableModel(RecordBasedDataStore dataStore) throws NullDataStoreException {
		if (dataStore == null)
			throw new NullDataStoreException();
	}

	public void setDataStore(RecordBasedDataStore dataStore) {
		this.dataStore = dataStore;
		recreateTable();
	}

	public RecordBasedDataStore getDataStore() {
		return dataStore;
	}

	public void recreateTable() {
		makeColumnLists();
		// This must follow makeColumnLists, because listeners re-read the names and classes as
		// soon as it fires.
		fireTableStructureChanged();
	}

	protected abstract void makeColumnLists();

	public abstract T getRowUnit(int row);

	protected abstract Object getValue(int row, int column);

	protected abstract void setValue(Object value, int row, int column);

	/**
	 * Results come from the cell's column, not from the data store's TestResultHolder.
	 */
	public boolean isRetrievingByColumn() {
		return true;
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return columnTypes[column];
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return true;
	}

	@Override
	public Object getValueAt(int row, int column) {
		return getValue(row, column);
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		setValue(value, row, column);
	}
}
