/*
 * Checks that SafeJTable paints failing cells of both result table models dark red only while the
 * highlight option is on and the cell is not selected. It also checks that columnAtPoint maps a
 * point past the last column to the last index, and that a table without columns gives -1.
 */
package spry.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.awt.Color;
import java.awt.Point;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.junit.Test;

import spry.StdfBuilder;
import spry.model.MultiFileDataStore;
import spry.model.tables.MultipleTestResultByTestTableModel;
import spry.ui.pro.TestResultByTestTableModel;
import spry.util.NewOptionsManager;

public class SafeJTableTest {
	private static final Color DARK_RED = new Color(139, 0, 0);
	private static final String HIGHLIGHT = "Highlight Failing Results";

	private static Color color(SafeJTable table, int row, int column) {
		// Reads the foreground of the component that prepareRenderer returns, so any colour the
		// table applies is included, not just the renderer's default.
		return table.prepareRenderer(table.getCellRenderer(row, column), row, column).getForeground();
	}

	/**
	 * The order is fixed: with the option off the cell is not red, with it on only the failing
	 * cell is red, and selecting the cell removes the red. The finally block turns the option off
	 * even if an assertion fails.
	 */
	private static void assertFailingCellHighlighted(TableModel model, int row, int column, int passingRow) {
		SafeJTable table = new SafeJTable(model);
		assertNotEquals(DARK_RED, color(table, row, column));
		NewOptionsManager.getInstance().setTransientOption(HIGHLIGHT);
		try {
			assertEquals(DARK_RED, color(table, row, column));
			assertNotEquals(DARK_RED, color(table, passingRow, column));
			table.changeSelection(row, column, false, false);
			assertNotEquals(DARK_RED, color(table, row, column));
		} finally {
			NewOptionsManager.getInstance().unsetTransientOption(HIGHLIGHT);
		}
	}

	@Test
	public void failingCellIsDarkRedWhileOptionIsOnAndCellNotSelected() throws Exception {
		MultiFileDataStore store = StdfBuilder.sample();
		// (2,6) is FUNC for P2 in the one-row-per-test model, and (5,7) is LEAK DQ1 for P1 in the
		// per-pin model; each passing row sits just above.
		assertFailingCellHighlighted(new TestResultByTestTableModel(store), 2, 6, 1);
		assertFailingCellHighlighted(new MultipleTestResultByTestTableModel(store), 5, 7, 4);
	}

	@Test
	public void columnAtPointClampsPastTheEnd() {
		// x = 10_000 lies past all three columns and maps to the last index, 2.
		assertEquals(2, new SafeJTable(new DefaultTableModel(1, 3)).columnAtPoint(new Point(10_000, 5)));
		assertEquals(-1, new SafeJTable().columnAtPoint(new Point(5, 5)));
	}
}
