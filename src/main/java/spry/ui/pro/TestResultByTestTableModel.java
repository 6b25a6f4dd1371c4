/*
 * Presents test results as a table with one row per test and one column per part. Five fixed
 * columns describe each test, and the remaining columns hold that part's result. Seven extra rows
 * carry per-part details such as file description, start time and bins. makeColumnLists builds the
 * PartTestMatrix and the column headers, and getRowUnit and getPartInsertion map a cell to its
 * test and part for both getValue and setValue. The option read into nonTestRowsFirst decides
 * whether the seven extra rows come before or after the tests, and every row mapping depends on
 * it.
 */
package spry.ui.pro;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import spry.model.LotInsertion;
import spry.model.NullDataStoreException;
import spry.model.RecordBasedDataStore;
import spry.model.Test;
import spry.model.part.PartInsertion;
import spry.model.tables.AbstractDataStoreBasedTableModel;
import spry.model.tables.FailingResultTableModel;
import spry.model.tables.FilterableTableModel;
import spry.model.tables.LotInsertionTableModel;
import spry.model.tables.PartTestMatrix;
import spry.model.tables.TestResultBasedTableModel;
import spry.model.test.ParametricTest;
import spry.model.test.TestResult;
import spry.model.test.TestResultList;
import spry.stdf.FTRResult;
import spry.ui.util.FilterUtils;
import spry.util.NewOptionsManager;

public class TestResultByTestTableModel extends AbstractDataStoreBasedTableModel<Test> implements FilterableTableModel, TestResultBasedTableModel, FailingResultTableModel {
	private static final long serialVersionUID = 1L;
	private static NewOptionsManager om = NewOptionsManager.getInstance();
	/**
	 * These formats are shared by every instance; init sets them to GMT or to local time for each
	 * new model.
	 */
	private static DateFormat dateFormat =new SimpleDateFormat("yyyy-MM-dd");
	private static DateFormat timeFormat =new SimpleDateFormat("HH:mm:ss");

	/**
	 * Built in makeColumnLists; getRowCount, getRowUnit and the result lookups read it, so it has
	 * to exist before rows of a model with a data store are asked for.
	 */
	PartTestMatrix matrix;
	private int conditionCols=0;
	/**
	 * Must equal the five fixed columns in makeColumnLists.
	 */
	private int firstPartCol=5;
	private boolean useConditions=false;
	/**
	 * Read once when the model is created, so changing the option later does not move the extra
	 * rows of an existing model.
	 */
	private boolean nonTestRowsFirst = NewOptionsManager.getInstance().optionIsTrue("Show Non-Test Rows First in Results by Test");

	public TestResultByTestTableModel(RecordBasedDataStore d) throws NullDataStoreException {
		super(d);
		init();
		setDataStore(d);
	}

	/**
	 * Leaves the model without a data store, so getRowCount reports no rows until one is set.
	 */
	public TestResultByTestTableModel() {
		dataStore = null;
		init();
	}

	private void init() {
		dateFormat.setTimeZone(NewOptionsManager.getInstance().optionIsTrue("Use UTC Instead of Local Time")
				? TimeZone.getTimeZone("GMT") : TimeZone.getDefault());
		// The time format takes whatever zone the date format just got, so the start time and
		// start date rows agree.
		timeFormat.setTimeZone(dateFormat.getTimeZone());
	}

	@Override
	public int getKeyColumnCount() {
		return firstPartCol;
	}

	@Override
	protected void makeColumnLists() { 
		// useConditions has to be set before getPartTestMatrix below, which passes it to the
		// matrix.
		useConditions=
			NewOptionsManager.getInstance().getOption("Read Test Conditions from DTR with COND:name=value,[name=value]...") // read conditions from DTR
			.equals(true);

		String[] fixedColNames = {"Test#","Test_Name","Unit","Low_Limit","High_Limit"};
		Class<?>[] fixedColTypes = {Integer.class,String.class,String.class,String.class,String.class};
		int columnCount = fixedColNames.length;

		matrix = getPartTestMatrix();
		List<PartInsertion> usableCols = new ArrayList<>();
		
		// Part columns come from the current view's part filter; a part the filter rejects gets no
		// column.
		FilterUtils.filterParts(getDataStore(), pi -> usableCols.add(pi));

		columnCount += usableCols.size();

		columnNames = new String[columnCount];
		columnTypes = new Class<?>[columnCount];

		int index;

		for (index=0; index<fixedColNames.length; index++) { 
			columnNames[index] = fixedColNames[index];
			columnTypes[index] = fixedColTypes[index];
		}
		// The loop above leaves index at 5, so parts fill columns 5 onward in filter order, each
		// typed Object because a cell may hold a string, a number or null.
		for (PartInsertion value:usableCols) {
			columnNames[index] = value.toString();
			columnTypes[index++] = Object.class;
		}
	}

	protected PartTestMatrix getPartTestMatrix() {
		return new PartTestMatrix(dataStore, false, useConditions,  
				NewOptionsManager.getInstance().optionIsTrue("Make Separate Test Per MPR PIN"),
				FilterUtils.getCurrentViewTestFilter(),
				FilterUtils.getCurrentViewPartFilter()
		);
	}

	@Override
	public int getRowCount() {
		if (dataStore==null)
			return 0;
		// With 10 tests, for example, the table has 17 rows.
		return matrix.getRowTests().length + 7; // The extra rows are file desc, start time, start date, test time, hardware bin, software bin, test site
	}

	@Override
	public PartInsertion getPartInsertion(int row, int col) {
		// Fixed columns have no part; part column 7, for example, maps to matrix part 2.
		if (col<firstPartCol)
			return null;
		return matrix.getPart(col-firstPartCol);
	}

	@Override
	public Test getRowUnit(int row) {
		// With the extra rows first, rows 0 to 6 have no test and row 9 maps to matrix test 2;
		// otherwise tests come first and any row from the matrix's row count on is an extra row.
		if (nonTestRowsFirst) {
			if (row < 7)
				return null;
			else
				return matrix.getTest(row-7);
		} else {
			try {
				if (row >= matrix.getRowCount()) {
					return null;
				}
				return matrix.getTest(row);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	@Override
	public Test getTest(int row, int col) {
		return getRowUnit(row);
	}

	@Override
	protected Object getValue(int row, int column) {
		try {
			if (column < 0)
				return "";
			Test rowUnit = getRowUnit(row);
			PartInsertion columnUnit = getPartInsertion(row,column);

			if (rowUnit==null) {
				// Turns the table row into an index 0 to 6 for the labels below. With extra rows
				// first, table row 0 becomes 6 (Test_Site) and row 6 becomes 0 (File Desc); with
				// them last and 17 rows, row 16 becomes 0 and row 10 becomes 6, so File Desc is
				// then the bottom row.
				row = (nonTestRowsFirst)?(6 - row):(getRowCount() - (row+1));
				if(column == 0 || column == 2 || column == 3 || column == 4)
					return("");
				if(column==1){
					if(row==0)
						return "File Desc";
					if(row==1)
						return "Start Time";
					if(row==2)
						return "Start Date";
					if(row==3)
						return "Test_Time";
					if(row==4)
						return "Hardware_Bin";
					if(row==5)
						return "Software_Bin";
					if(row==6)
						return "Test_Site";
				}
				if(columnUnit == null)
					return null;
				// These three rows come from the part's lot insertion; if it or the first data
				// file is missing, the row falls through the checks below and yields null.
				if(row == 0 || row == 1 || row == 2){
					LotInsertion li = columnUnit.getInsertion();
					if(li != null){
						if(row == 0 && li.getDataStore() != null && li.getDataStore().getDataFile(0) != null){
							return li.getDataStore().getDataFile(0).getDescription();
						}else if(row == 1){
							return timeFormat.format(li.getStartTime());
						}else if(row == 2){
							return dateFormat.format(li.getStartTime());
						}
					}
				} 
				if(row == 5){
					return columnUnit.getSoftwareBin();
				} else if(row == 4){
					return columnUnit.getHardwareBin();
				}else if(row ==6){
					return columnUnit.getHeadSite().getSiteNumber();
				}else if(row == 3){
					return columnUnit.getTestTime();
				} else {
					return null;
				}
			}

			if (column==0)
				return rowUnit.getNumber();
			else if (column==1)
				return rowUnit.getName();
			else if (column ==2) {
				if (rowUnit.getUnit() == null)
					return "";
				else
					if (rowUnit instanceof ParametricTest && (om.optionIsTrue("Display Scaled Test Results Using Format String") || om.optionIsTrue("Display Scaled Test Results")))
						return (((ParametricTest)rowUnit).scaleUnit());
					else
						return (rowUnit.getUnit());
			}else if (column==3)
				return (rowUnit!=null && rowUnit instanceof ParametricTest)?((ParametricTest)rowUnit).formatLowLimit(true):"";
			else if (column==4) 
				return (rowUnit!=null && rowUnit instanceof ParametricTest)?((ParametricTest)rowUnit).formatHighLimit(true):"";
			else { // must be part result
				try {
					TestResult result = resolveResult(row,column);
					
					if (result == null)
						return "";

					// A result with no usable values shows only its pass/fail flag: "0" for
					// failed, "1" for passed, or null when the flag itself is invalid.
					if (result.isCompleteResultNotValid() || result.getResultCount() <= 0) {
						if (!result.isTestFailedInvalid())
							return result.isTestFailed() ? "0":"1";
						else
							return null;
					} else {
						// For a result list, the latest entry decides whether the cell shows a
						// functional result string; otherwise the row's ParametricTest formats the
						// last value of the whole result.
						TestResult useRes = (result instanceof TestResultList) 
											? ((TestResultList)result).getLatestResult()
											: result; 
	
						int i = result.getResultCount()-1;
						if (i<0)
							return null;
						else {
							try {
								if(rowUnit != null)
									if (useRes instanceof FTRResult)
										return (((FTRResult)useRes).getResultString());
									else
										return (((ParametricTest)rowUnit).formatResult(result.getResultN(i)));
								else
									return (result.getResultN(i));
							} catch (ArrayIndexOutOfBoundsException e) {
								// do nothing -- see next line (return "")
							}
							return "";
						}
					}
				} catch (NullPointerException n) {
					n.printStackTrace();
					return ("");
				}
			}
		} catch(OutOfMemoryError o) { 
			// An OutOfMemoryError while building a cell is printed and the cell shows null, so the
			// table keeps painting.
			o.printStackTrace();
		}
		return null;
	}

	@Override
	public TestResult getCellResult(int row, int column) {
		// Matches getValue: a list with usable values yields its latest entry, the one the cell
		// displays, and anything else, null included, comes back unchanged.
		TestResult result = resolveResult(row, column);
		if (result instanceof TestResultList
			&& !result.isCompleteResultNotValid()
			&& result.getResultCount() > 0) 
			return ((TestResultList)result).getLatestResult();
		return result;
	}

	private TestResult resolveResult(int row, int column) {
		// Out-of-range cells, fixed columns and extra rows give null, so callers need no bounds
		// checks of their own.
		if (matrix == null || row < 0 || row >= getRowCount() || column < firstPartCol || column >= getColumnCount())
			return null;
		Test test = getRowUnit(row);
		if (test == null)
			return null;
		// The result comes either from the data store's holder by test and part or from the matrix
		// by position; the matrix row drops the seven extra rows when they come first.
		if (!isRetrievingByColumn())
			return dataStore.getTestResultHolder().getResultForPart(test, getPartInsertion(row, column));
		else
			return matrix.getResult(nonTestRowsFirst?(row - 7):row, column-firstPartCol);
	}

	@Override
	protected void setValue(Object newValue, int row, int column) {
	    try {
		PartInsertion columnUnit = getPartInsertion(row,column);

		// the file description row is first among the non-test rows or last in the table
		int fileDescRow = nonTestRowsFirst ? 6 : getRowCount()-1;
		// Only the File Desc row takes an edit among the extra rows. The text becomes the lot
		// insertion's user comment and, when a data file exists, its description, which is saved
		// through a one-element LotInsertionTableModel before the table is rebuilt.
		if(row == fileDescRow && newValue !=null){
			if (columnUnit == null)
				return;
			LotInsertion li = columnUnit.getInsertion();
			if(li != null){
				li.setUserComment(newValue.toString());
				if(li.getDataStore() != null && li.getDataStore().getDataFile(0) != null){
					li.getDataStore().getDataFile(0).setDescription(newValue.toString());
					LotInsertionTableModel litm = new LotInsertionTableModel();
					ArrayList<LotInsertion> l = new ArrayList<>();
					l.add(li);
					litm.setLotInsertionList(l);
					litm.saveToDb();
					recreateTable();
				}
			}
		}

		Test rowUnit = getRowUnit(row);
		// Extra rows stop here, so they never reach fireTableRowsUpdated.
		if (rowUnit==null)
			return;

		// Column 0, the test number, is left unchanged. Empty text clears a limit, and other text
		// must parse as a float; a NumberFormatException leaves the row as it was and skips the
		// update event.
		if (column!=0) {
			if (column==1)
				rowUnit.setName((String) newValue);
			else if (column==2)
				rowUnit.setUnit((String) newValue);
			else if (column==3)
				rowUnit.setLowLimit(newValue.equals("")?null:Float.parseFloat((String) newValue));
			else if (column==4)
				rowUnit.setHighLimit(newValue.equals("")?null:Float.parseFloat((String) newValue));
			else if (column<firstPartCol+conditionCols)
				return;
		}
		// Any column below the end of the matrix columns, fixed ones included, hands the string to
		// the result found for this test and the column's part; a NullPointerException in that
		// lookup ends the edit without an update event.
		if (column<firstPartCol+matrix.getColNames().length) {
			try {
				TestResult tr = dataStore.getTestResultHolder().getResultForPart(rowUnit, columnUnit);
				if (tr instanceof TestResultList) {
					TestResultList trl = (TestResultList)tr;
					// The latest entry of a result list, the one shown, receives the edited string.
					tr = trl.getLatestResult();
				}
				if (tr != null)
					tr.setResultString((String) newValue);
			} catch (NullPointerException n) {
				return;
			}
		}
	    } catch (NumberFormatException e) {
	    	return;
	    } catch (OutOfMemoryError o) { 
	    	o.printStackTrace(); 
	    } 
		// Reached after a completed edit or a printed OutOfMemoryError, telling listeners to
		// redraw this one row.
		fireTableRowsUpdated(row,row);
	}
}
