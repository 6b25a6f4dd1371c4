/*
 * Marks a table cell as failing when its result is non-null, failed, and not flagged as an invalid
 * failure.
 */
package spry.model.tables;

import spry.model.test.TestResult;

public interface FailingResultTableModel
{
    public TestResult getCellResult(int row, int column);

    public default boolean isFailingResultCell(int row, int column)
    {
        TestResult res = getCellResult(row, column);
        return !(res == null || res.isTestFailedInvalid() || !res.isTestFailed());
    }

}
