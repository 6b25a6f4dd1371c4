/*
 * Presents test results as a read-only table model whose rows are tests and whose columns are
 * parts. recreateTable first builds three parallel row arrays from the filtered, sorted test list,
 * expanding each multiple-result test into one row per pin or result index. It then builds the
 * column lists: seven fixed test columns, then one column per part, optionally each followed by a
 * pass/fail column. Seven header rows show per-part site, bins, test time, start date and time,
 * and file description, placed before or after the test rows by an option read at construction.
 * getValue maps a table cell onto these arrays, and getCellResult exposes the same cell's result
 * for failure marking.
 */
package spry.model.tables;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import spry.model.BasicSummary;
import spry.model.BasicSummaryList;
import spry.model.LotInsertion;
import spry.model.NullDataStoreException;
import spry.model.RecordBasedDataStore;
import spry.model.Test;
import spry.model.equipment.TesterHeadSite;
import spry.model.part.PartFilter;
import spry.model.part.PartInsertion;
import spry.model.test.FlyweightResult;
import spry.model.test.MultipleParametricTest;
import spry.model.test.MultiplePartParametricTestResult;
import spry.model.test.ParametricTest;
import spry.model.test.TestResult;
import spry.model.test.TestResultList;
import spry.stdf.FTRResult;
import spry.ui.QuickEditApp;
import spry.ui.util.FilterUtils;
import spry.util.NewOptionsManager;
import spry.util.SortUtils;
import spry.util.StringUtils;

public class MultipleTestResultByTestTableModel
        extends AbstractDataStoreBasedTableModel<Test>
        implements FilterableTableModel,
                   TestResultBasedTableModel,
                   FailingResultTableModel
{
    private static NewOptionsManager om = NewOptionsManager.getInstance();
    /**
     * rowTest, rowPin and rowPinIndex are parallel arrays indexed by test row, without the seven
     * header rows. rowPin holds the pin taken from the test's default return index list, or -1;
     * rowPinIndex holds the position within that list or the result index, or -1 for a
     * single-result test.
     */
    private Test[] rowTest;
    private Integer[] rowPin;
    private int[] rowPinIndex;

    /**
     * Maps a model column index to an index in parts. A value column and its _PF column both map
     * to the same part.
     */
    private HashMap<Integer, Integer> partsEffectiveColumn = new HashMap<Integer, Integer>();
    private ArrayList<PartInsertion> parts = new ArrayList<PartInsertion>();

    /**
     * Refreshed on each makeColumnLists call; pfCols is only meaningful while this is true.
     */
    private boolean usePfCol = false;

    /**
     * Read once per instance, so changing the option affects only models created afterwards.
     */
    private boolean nonTestRowsFirst = NewOptionsManager.getInstance().optionIsTrue("Show Non-Test Rows First in Results by Test");

    public MultipleTestResultByTestTableModel(RecordBasedDataStore userDataStore)
            throws NullDataStoreException
    {
        super(userDataStore);
        this.setDataStore(userDataStore);
    }

    public MultipleTestResultByTestTableModel()
    {
        // recreateTestRows dereferences dataStore without a null check, so a data store has to be
        // assigned before the table is recreated.
        this.dataStore = null;
    }

    @Override
    public void recreateTable()
    {
        // Rows are built before columns, and both must be in place before the change events make
        // the view re-read the model.
        recreateTestRows();
        makeColumnLists();
        super.fireTableStructureChanged();
        super.fireTableDataChanged();
    }

    /**
     * Works in two passes over the same filtered list: the first counts rows so the arrays are
     * sized exactly, and the second fills them. The counting rules must match the filling loop, or
     * the fill overruns or leaves null entries.
     */
    protected void recreateTestRows()
    {
        List<Test> tests = dataStore.getTestHolder().getTestList().getTests();
        int testPinCount = 0;
        int singleTestCount = 0;


        Predicate<BasicSummary<?>> testFilter = null;
        try
        {

            // The test filter comes from the application's current view when one exists; otherwise
            // every test with a non-negative number is kept.
            if ( QuickEditApp.getInstance() != null && QuickEditApp.getInstance().getCurrentView() != null )
            {
                testFilter = QuickEditApp.getInstance().getCurrentView().getTestFilter();
            }


        } catch ( NoClassDefFoundError ignored )
        {
            // The application UI may be unavailable (e.g. in unit testing); run without a test filter
        }

        // The lambda below needs an effectively final variable, which testFilter is not because of
        // the assignment inside the try block.
        final Predicate<BasicSummary<?>> finalTf = testFilter;


        // Sorted List of "Valid Tests" based on Test View ...
        //
        if ( tests != null )
        {

            BasicSummaryList<TesterHeadSite> bsl = dataStore.getPartResultHolder().getBasicSummaryList();
            // Drops tests with a negative number and tests whose complete summary the view filter
            // rejects, then orders the rest with the shared test sorter.
            tests = tests.stream().filter(
                    test -> test.getNumber() >= 0 &&
                    ( finalTf == null || finalTf.test( bsl.getCompleteSummary(test) ) ) )

                    .sorted( SortUtils.getTestSorter() )
                    .collect(Collectors.toList());


            for (Test test : tests)
            {
                if (test instanceof MultipleParametricTest)
                {
                    MultipleParametricTest multiTest = (MultipleParametricTest) test;
                    // A test with default return indexes takes one row per index; otherwise it
                    // takes one row per result, up to its maximum result count.
                    int[] pinIndexes = multiTest.getDefaultRtn_indx();
                    if (pinIndexes != null && pinIndexes.length > 0)
                    {
                        testPinCount += pinIndexes.length;
                    }
                    else
                    {
                        testPinCount += multiTest.getMaxResultCount();
                    }
                }
                else
                {
                    singleTestCount++;
                }
            }
        }

        // When the test list is null these arrays have length zero, and getRowCount then reports
        // only the seven header rows.
        this.rowTest = new Test[testPinCount + singleTestCount];
        this.rowPin = new Integer[testPinCount + singleTestCount];
        this.rowPinIndex = new int[testPinCount + singleTestCount];

        int testPin = 0;

        // For example, a multiple test with return indexes {4, 9, 12} yields three rows with
        // rowPin 4, 9, 12 and rowPinIndex 0, 1, 2. Without return indexes and with a maximum
        // result count of 2, it yields two rows with rowPin -1 and rowPinIndex 0, 1. A plain test
        // yields one row with -1 in both.
        if ( tests != null )
        for (Test nextTest : tests)
        {
            if (nextTest instanceof MultipleParametricTest)
            {
                MultipleParametricTest mpTest = (MultipleParametricTest) nextTest;
                if (mpTest.getDefaultRtn_indx() != null && mpTest.getDefaultRtn_indx().length > 0)
                {
                    for (int pinIndex = 0; pinIndex < mpTest.getDefaultRtn_indx().length; pinIndex++)
                    {
                        this.rowTest[testPin] = mpTest;
                        this.rowPin[testPin] = mpTest.getDefaultRtn_indx(pinIndex);
                        this.rowPinIndex[testPin] = pinIndex;
                        testPin++;
                    }
                }
                else
                {
                    for (int resIndex = 0; resIndex < mpTest.getMaxResultCount(); resIndex++)
                    {
                        this.rowTest[testPin] = mpTest;
                        this.rowPin[testPin] = -1;
                        this.rowPinIndex[testPin] = resIndex;
                        testPin++;
                    }
                }
            }
            else
            {
                this.rowTest[testPin] = nextTest;
                this.rowPin[testPin] = -1;
                this.rowPinIndex[testPin] = -1;
                testPin++;
            }
        }
    }

    @Override
    protected void makeColumnLists()
    {
        usePfCol = NewOptionsManager.getInstance().optionIsTrue("Show PF Per Test");

        // getValue and getNonTestValue hard-code these seven positions (0 to 6), so the order and
        // count here must stay in step with them.
        String[] fixedColNames =
                {
                        "Test_Index",
                        "Test#",
                        "Test_Name",
                        "Pin_Name",
                        "Unit",
                        "Low_Limit",
                        "High_Limit"};

        Class[] fixedColTypes =
                {
                        Long.class,
                        Long.class,
                        String.class,
                        String.class,
                        String.class,
                        String.class,
                        String.class
                };

        int columnCount = fixedColNames.length;

        Iterable<PartInsertion> partIter = null;
        // Without a data store, partIter stays null and the table has only the fixed columns.
        if (this.getDataStore() != null)
        {
            List<PartInsertion> usableCols = new ArrayList<>();

            // Parts are narrowed by the current view's part filter, if one is set.
            PartFilter partFilter = FilterUtils.getCurrentViewPartFilter();

            if ( dataStore != null && dataStore.getPartResultHolder() != null )
            {
                partIter = dataStore.getPartResultHolder().getParts();
            }
            if (partFilter != null && partIter != null)
            {
                // The filtered stream is collected into a list because partIter is walked twice
                // below, once to count columns and once to name them.
                partIter = StreamSupport.stream(partIter.spliterator(), false).
                        filter(partFilter).
                        collect(Collectors.toList());
            }
            if ( partIter != null )
                for (PartInsertion part : partIter)
                {
                    if (part != null)
                    {
                        usableCols.add(part);
                    }
                }
            // Column count is 7 plus one per non-null part, or 7 plus two per part when pass/fail
            // columns are on. For example, 5 parts with PF on give 17 columns.
            columnCount += usableCols.size();
            if (usePfCol)
            {
                columnCount += usableCols.size();
                // pfCols is only replaced when PF columns are on. Every reader checks usePfCol
                // first, so an old or null bit set is never consulted.
                pfCols = new BitSet();
            }
        }


        columnNames = new String[columnCount];
        columnTypes = new Class[columnCount];

        int index = 0;
        for (; index < fixedColNames.length; index++)
        {
            columnNames[index] = fixedColNames[index];
            columnTypes[index] = fixedColTypes[index];
        }

        // Both mappings are rebuilt from scratch so that stale columns from an earlier part list
        // do not survive.
        this.partsEffectiveColumn.clear();
        this.parts.clear();


        if ( partIter != null )
        {
            int partsIndex = 0;
            // For parts A and B with PF on, columns 7 to 10 become A, A_PF, B, B_PF.
            // partsEffectiveColumn becomes {7:0, 8:0, 9:1, 10:1}, and pfCols has bits 8 and 10
            // set. Null parts are skipped without taking a column or a parts index.
            for (PartInsertion value : partIter)
            {
                if (value != null)
                {
                    columnNames[index] = value.toString();
                    this.partsEffectiveColumn.put(index, partsIndex);
                    this.parts.add(value);
                    columnTypes[index++] = String.class;
                    if (usePfCol)
                    {
                        columnNames[index] = value.toString() + "_PF";
                        this.partsEffectiveColumn.put(index, partsIndex);
                        pfCols.set(index);
                        columnTypes[index++] = String.class;
                    }
                    partsIndex++;
                }
            }
        }
    }

    /**
     * Set bits mark the column indexes of the _PF pass/fail columns.
     */
    private BitSet pfCols = null;

    @Override
    public Class<?> getColumnClass(int col)
    {
        // Out-of-range columns yield null rather than an exception.
        if (col >= 0 && col < columnTypes.length)
        {
            return columnTypes[col];
        } else
        {
            return null;
        }
    }

    @Override
    public int getColumnCount()
    {
        return columnTypes.length;
    }

    @Override
    public String getColumnName(int col)
    {
        if (col >= 0 && col < columnNames.length)
        {
            return columnNames[col];
        } else
        {
            return null;
        }
    }

    @Override
    public int getRowCount()
    {

        // Before the first recreateTable the table reports no rows at all.
        if (rowPin == null)
        {
            return 0;
        }
        // Test rows plus the seven header rows handled by getNonTestValue.
        return rowPin.length + 7; // for the header information;
    }

    /**
     * row is the position within the seven-row header block (0 to 6), not a table row. Labels
     * appear in the Test_Name column, the other fixed columns stay blank, and part columns show
     * that part's value.
     */
    private Object getNonTestValue(int row, int column)
    {

        if (this.usePfCol && pfCols.get(column))
        {
            return "";
        }

        // Row 0 is site, 1 software bin, 2 hardware bin, 3 test time, 4 start date, 5 start time,
        // 6 file description.
        if (column == 2)
        {
            if (row == 6)
            {
                return "File Desc";
            } else if (row == 3)
            {
                return "Test_Time";
            } else if (row == 5)
            {
                return "Start Time";
            } else if (row == 4)
            {
                return "Start Date";
            } else if (row == 2)
            {
                return "Hardware_Bin";
            } else if (row == 1)
            {
                return "Software_Bin";
            } else if (row == 0)
            {
                return "Test_Site";
            }
        }
        if (column < 7)
        {
            return "";
        }

        PartInsertion columnUnit = this.parts.get(partsEffectiveColumn.get(column));
        if (columnUnit == null)
        {
            return null;
        }
        // Lot Informations
        if (row >= 4)
        {
            LotInsertion li = columnUnit.getInsertion();
            if (li != null)
            {
                if (row == 6 && li.getDataStore() != null && li.getDataStore().getDataFile(0) != null)
                {
                    return li.getDataStore().getDataFile(0).getDescription();
                } else if (row == 5)
                {
                    return StringUtils.makeTime(li.getStartTime());
                } else if (row == 4)
                {
                    return StringUtils.makeDate(li.getStartTime());
                }
            }
        }
        // Part Information
        if (row == 1)
        {
            return columnUnit.getSoftwareBin();
        } else if (row == 2)
        {
            return columnUnit.getHardwareBin();
        } else if (row == 3)
        {
            return columnUnit.getTestTime();
        } else if (row == 0)
        {
            // An unknown head/site shows as an empty cell.
            return columnUnit.getHeadSite() == null ? "" : columnUnit.getHeadSite().getSiteNumber();
        }
        return null;
    }

    @Override
    public Test getRowUnit(int index)
    {

        // index is a test-row index into rowTest; indexes past the end give null.
        if (rowTest != null && rowTest.length > index)
        {
            return rowTest[index];
        }
        return null;
    }

    @Override
    public Test getTest(int row, int col)
    {

        // Each row holds a single test, so the column does not matter.
        return getRowUnit(row);
    }

    @Override
    public PartInsertion getPartInsertion(int row, int col)
    {
        // Ignores the row. Fixed columns have no mapping and yield null.
        Integer originalColumn = this.partsEffectiveColumn.get(col);
        if (originalColumn == null)
        {
            return null;
        }
        return this.parts.get(originalColumn);
    }

    @Override
    protected Object getValue(int row, int column)
    {

        try
        {

            // Converts a table row to a test-row index. With header rows first, rows 0 to 6 are
            // headers and row 7 is test row 0. Otherwise, with 10 test rows, rows 10 to 16 are
            // header rows 0 to 6.
            if (nonTestRowsFirst)
            {
                if (row < 7)
                {
                    return getNonTestValue(row, column);
                } else
                {
                    row -= 7;
                }
            } else if (row >= rowTest.length)
            {
                return getNonTestValue(row - rowTest.length, column);
            }

            // this is "Test_Index"
            if (column == 0)
            {
                // A 1-based position in the current test ordering, not the test number.
                return row + 1;
            }

            Test test = rowTest[row];

            // this is "Test#"
            if (column == 1)
            {
                return (test == null ? null : test.getNumber());
            }
            // this is "Test_Name"
            else if (column == 2)
            {
                return (test == null ? null : test.getName());
            }
            // this is "Pin_Name"
            else if (column == 3)
            {
                // Single-result tests have no pin, so the cell stays blank.
                if (rowPinIndex[row] == -1 || test == null)
                {
                    return "";
                }

                return StringUtils.formatPinName(test.getPinMap().get(rowPin[row]));

                // this is "Unit"
            } else if (column == 4)
            {
                if (test == null || test.getUnit() == null)
                {
                    return "";
                } else
                {
                    // Either scaling option switches parametric tests to their scaled unit.
                    if (test instanceof ParametricTest &&
                            (om.optionIsTrue("Display Scaled Test Results Using Format String") ||
                            om.optionIsTrue("Display Scaled Test Results")))
                    {
                        return ((ParametricTest) test).scaleUnit();
                    } else
                    {
                        return test.getUnit();
                    }
                }
                // this is "Low_Limit"
            } else if (column == 5)
            {
                return (test == null || !(test instanceof ParametricTest) ? "" : ((ParametricTest) test)
                        .formatLowLimit(true));
                // this is "High_Limit"
            } else if (column == 6)
            {
                return (test == null || !(test instanceof ParametricTest) ? "" : ((ParametricTest) test)
                        .formatHighLimit(true));
            } else
            {


                // Any column past the fixed ones and within the mapped part columns holds a
                // result.
                // everything from column 7 on is a result ( the specific part
                // is not important )
                if (column < 7 + partsEffectiveColumn.size())
                {
                    TestResult result = getResultForTestRow(row, column);
                    if (result == null)
                    {
                        return "";
                    }

                    final MultiplePartParametricTestResult multiResult = (result instanceof MultiplePartParametricTestResult) ?
                            (MultiplePartParametricTestResult)result : null;

                    boolean isPf = false;
                    // A pass/fail column with an ordinary result uses the result's own failed flag
                    // and shows blank for an invalid failure. A multiple-part result is instead
                    // judged below against the test limits using this row's value.
                    if (usePfCol && pfCols.get(column))
                    {
                        if ( multiResult == null )
                        {
                            if ( !result.isTestFailedInvalid() )
                                return result.isTestFailed() ? "F" : "P";
                            return "";
                        }
                        else
                            isPf = true;
                    }


                    float resultNum;
                    if (multiResult == null)
                    {
                        if (result == null)
                        {
                            return "";
                        } else if (result instanceof FTRResult)
                        {
                            // Functional results are shown as their own result string rather than
                            // a number.
                            return ((FTRResult) result).getResultString();
                        } else
                        {
                            // Ordinary results show their first value.
                            resultNum = result.getResultN(0);
                        }
                    }
                    else
                    {
                        try
                        {
                            // Rows of single-result tests carry -1; they read the first value.
                            int resultIndex = rowPinIndex[row];
                            if (resultIndex == -1)
                            {
                                resultIndex = 0;
                            }
                            // A part can have fewer values than the test's row count, so missing
                            // values show as blank.
                            if (multiResult.getResultCount() <= resultIndex)
                            {
                                return "";
                            }
                            try
                            {
                                resultNum = multiResult.getResultValue(resultIndex);
                                if ( isPf )
                                {
                                    // Limits are compared strictly, so a value equal to a limit
                                    // passes. With a low limit of 1.0 and a high limit of 2.0, the
                                    // value 2.0 gives P and 2.1 gives F. A null limit is not
                                    // checked.
                                    if ( test.getLowLimit() != null && resultNum < test.getLowLimit() )
                                    {
                                        return "F";
                                    }
                                    if ( test.getHighLimit() != null && resultNum > test.getHighLimit() )
                                    {
                                        return "F";
                                    }
                                    return "P";
                                }
                            } catch (ArrayIndexOutOfBoundsException ignored)
                            {
                                return "";
                            }
                        } catch (NullPointerException npe)
                        {
                            npe.printStackTrace();
                            System.out.println("Null pointer for " + row + "," + column);
                            return "";
                        } catch (ArrayIndexOutOfBoundsException aioobe)
                        {
                            aioobe.printStackTrace();
                            System.out.println("Array out of bounds for " + row + "," + column);
                            return "";
                        }
                    }
                    // Values are formatted through the test's parametric format. A raw float is
                    // returned only when no test is known.
                    if (test != null)
                        return ((ParametricTest) test).formatResult( resultNum );
                    else
                        return resultNum;
                } else
                {
                    return null;
                }
            }

        } catch (OutOfMemoryError ome)
        {
            ome.printStackTrace();
            return null;
        } catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Cells are read-only, so edits are discarded.
     */
    @Override
    protected void setValue(Object value, int row, int column)
    {
        // this shouldn't be editable.
    }

    /**
     * row is already a test-row index with the header offset removed. The part is found from the
     * column, and the result comes either from the part itself or from the data store's result
     * holder, depending on isRetrievingByColumn().
     */
    private TestResult getResultForTestRow(int row, int column)
    {
        PartInsertion part = getPartInsertion(row, column);
        if (part == null)
        {
            return null;
        }
        TestResult result = isRetrievingByColumn() ? part.getResultForTest(this.rowTest[row]) :
                dataStore.getTestResultHolder().getResultForPart(this.rowTest[row], part);
        // When a part has several results for a test, only the latest one is used.
        return (result instanceof TestResultList ?
                ((TestResultList) result).getLatestResult() : result);
    }

    // Implementation of FailingResultTableModel

    @Override
    public TestResult getCellResult(int row, int column)
    {
        // Unlike getResultForTestRow, this takes a table row including the header rows. Header
        // rows fall outside rowTest after the offset and yield null, as do the fixed columns.
        if ( row < 0 || row >= getRowCount() || column < 7 || column >= getColumnCount() )
            return null;
        int testRow = nonTestRowsFirst ? (row - 7) : row;
        if (rowTest != null && testRow >= 0 && testRow < rowTest.length)
        {
            TestResult result = this.getResultForTestRow(testRow, column);
            if (result instanceof MultiplePartParametricTestResult)
            {
                // A row index of -1 is mapped to the first value, matching how getValue picks the
                // value to show.
                int index = Math.max(0, this.rowPinIndex[testRow]);
                if ( index >= result.getResultCount() )
                    return null;
                // Wraps this row's single value together with its source result, so failure checks
                // judge the pin shown in the row rather than the whole multi-value result.
                return new FlyweightResult(result, ((MultiplePartParametricTestResult) result).getResultValue(index), null);
            } else
            {
                return result;
            }
        }
        return null;
    }

}
