/*
 * Table models that resolve a cell to its test and its part.
 */
package spry.model.tables;

import spry.model.Test;
import spry.model.part.PartInsertion;

public interface TestResultBasedTableModel {
	public Test getTest(int row, int column);

	public PartInsertion getPartInsertion(int row, int column);
}
