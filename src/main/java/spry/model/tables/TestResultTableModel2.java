/*
 * Builds a private TestResultByTestTableModel on each column rebuild and reads every cell through
 * it with rows and columns swapped. A part row maps to a by-test part column, and a test column
 * maps to a by-test test row. The limit rows read the by-test limit columns of each test.
 */
package spry.model.tables;

import java.util.Arrays;

import spry.model.Test;
import spry.model.part.PartInsertion;
import spry.ui.pro.TestResultByTestTableModel;
import spry.util.NewOptionsManager;

/**
 * The "Results by Test" table turned round: a row per part, after a Low_Limit and a High_Limit row
 * when "Show Limits as First Rows" is on, and five key columns, then a column per test.
 */
public class TestResultTableModel2 extends AbstractDataStoreBasedTableModel<PartInsertion> {
	private static final long serialVersionUID = 1L;
	private static final String[] KEY_COLUMNS = { "Part_ID", "Site", "Hardware_Bin", "Software_Bin", "Test_Time" };
	private TestResultByTestTableModel byTest;
	/**
	 * The by-test row of the first test: 7 when the non-test rows lead, 0 otherwise.
	 */
	private int firstTestRow;
	private int limitRows;

	@Override
	protected void makeColumnLists() {
		byTest = new TestResultByTestTableModel();
		byTest.setDataStore(dataStore);
		// the by-test table's seven non-test rows come first or last
		firstTestRow = byTest.getRowUnit(0) == null ? 7 : 0;
		limitRows = NewOptionsManager.getInstance().optionIsTrue("Show Limits as First Rows") ? 2 : 0;
		// With 27 by-test rows there are 20 tests, so 25 columns in all.
		int testCount = byTest.getRowCount() - 7;
		columnNames = Arrays.copyOf(KEY_COLUMNS, KEY_COLUMNS.length + testCount);
		for (int i = 0; i < testCount; i++) {
			Test test = byTest.getRowUnit(firstTestRow + i);
			columnNames[KEY_COLUMNS.length + i] = test.getNumber() + ":" + test.getName();
		}
		columnTypes = new Class<?>[columnNames.length];
		Arrays.fill(columnTypes, Object.class);
	}

	@Override
	public int getRowCount() {
		// One row per by-test part column plus the limit rows; for example, 4 key and 10 part
		// columns with limits on give 12 rows.
		return byTest == null ? 0 : limitRows + byTest.getColumnCount() - byTest.getKeyColumnCount();
	}

	@Override
	public PartInsertion getRowUnit(int row) {
		return row < limitRows ? null : byTest.getPartInsertion(0, byTest.getKeyColumnCount() + row - limitRows);
	}

	@Override
	protected Object getValue(int row, int column) {
		// Column 5 is the first test, which is by-test row 7 when the non-test rows lead.
		int testRow = firstTestRow + column - KEY_COLUMNS.length;
		if (row < limitRows) {
			if (column == 0)
				return row == 0 ? "Low_Limit" : "High_Limit";
			// Row 0 reads by-test column 3 for the test, and row 1 reads column 4.
			return column < KEY_COLUMNS.length ? "" : byTest.getValueAt(testRow, 3 + row);
		}
		PartInsertion part = getRowUnit(row);
		switch (column) {
		case 0:
			return part.toString();
		case 1:
			return part.getHeadSite().getSiteNumber();
		case 2:
			return part.getHardwareBin();
		case 3:
			return part.getSoftwareBin();
		case 4:
			return part.getTestTime();
		default:
			return byTest.getValueAt(testRow, byTest.getKeyColumnCount() + row - limitRows);
		}
	}

	@Override
	protected void setValue(Object value, int row, int column) {
		// the merged table is only written out
	}
}
