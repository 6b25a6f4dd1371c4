/*
 * Tests TestResultByTestTableModel and also supplies helpers for other test classes. row turns a
 * row, or the header, into pipe-joined text. sample turns options on in the NewOptionsManager
 * singleton before StdfBuilder.sample() reads the store, and unsetOptions clears all six
 * afterwards. The tests cover row layout, failing cells, which run is shown, rows per MPR pin and
 * per condition, part filtering, and edits to names, limits, results, units and the file
 * description, including the description saved to the H2 database.
 */
package spry.ui.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Set;
import java.util.StringJoiner;

import javax.swing.table.TableModel;

import org.junit.After;
import org.junit.Test;

import spry.StdfBuilder;
import spry.model.MultiFileDataStore;
import spry.model.part.PartFilter;
import spry.model.tables.PartTestMatrix;
import spry.util.NewOptionsManager;

public class TestResultByTestTableModelTest {
	/**
	 * Other tests pick options by index: 0 part rows first, 1 per MPR pin, 2 conditions, 3
	 * pass/fail columns, 4 highlighting, 5 scaled results.
	 */
	public static final String[] OPTIONS = { "Show Non-Test Rows First in Results by Test",
			"Make Separate Test Per MPR PIN", "Read Test Conditions from DTR with COND:name=value,[name=value]...",
			"Show PF Per Test", "Highlight Failing Results", "Display Scaled Test Results" };

	/**
	 * The row's cells, or the column names for row -1, joined by "|".
	 */
	public static String row(TableModel model, int row) {
		StringJoiner cells = new StringJoiner("|");
		for (int column = 0; column < model.getColumnCount(); column++)
			cells.add(String.valueOf(row < 0 ? model.getColumnName(column) : model.getValueAt(row, column)));
		return cells.toString();
	}

	/**
	 * The sample store, read with the options on.
	 */
	public static MultiFileDataStore sample(String... options) throws Exception {
		// The options stay on in the singleton until unsetOptions runs; they are set before the
		// store is read.
		for (String option : options)
			NewOptionsManager.getInstance().setTransientOption(option);
		return StdfBuilder.sample();
	}

	private static TestResultByTestTableModel model(String... options) throws Exception {
		return new TestResultByTestTableModel(sample(options));
	}

	@After
	public void tearDown() {
		unsetOptions();
	}

	public static void unsetOptions() {
		// Clears all six options, whichever were set, so none leaks into a later test.
		for (String option : OPTIONS)
			NewOptionsManager.getInstance().unsetTransientOption(option);
	}

	@Test
	public void showsTestsThenPartRows() throws Exception {
		TestResultByTestTableModel model = model();
		// Six test rows (tests 50 to 500), then seven part-attribute rows.
		assertEquals(13, model.getRowCount());
		assertEquals("Test#|Test_Name|Unit|Low_Limit|High_Limit|P1|P2", row(model, -1));
		// Test 50 has no result for P2, so its cell is empty.
		assertEquals("50|SLOTS|V|0.0|1.0|0.2|", row(model, 0));
		assertEquals("100|VDD|V|1.0|3.0|2.5|2.0", row(model, 1));
		assertEquals("200|FUNC||||P|F", row(model, 2));
		// IDD has only a high limit of 2.0; P2's 2.5 exceeds it, so cell (4,6) fails while P1's
		// 1.0 at (4,5) passes.
		assertEquals("400|IDD|A||2.0|1.0|2.5", row(model, 4));
		assertEquals("500|SKIP|V|||1|", row(model, 5));
		assertEquals("|Test_Site||||1|2", row(model, 6));
		assertEquals("|Hardware_Bin||||1|2", row(model, 8));
		assertEquals("|File Desc||||null|null", row(model, 12));
		// Arguments are row then column, and columns 5 and 6 are P1 and P2.
		assertTrue(model.isFailingResultCell(2, 6));
		assertTrue(model.isFailingResultCell(4, 6));
		assertFalse(model.isFailingResultCell(1, 6));
		assertFalse(model.isFailingResultCell(4, 5));
	}

	@Test
	public void partRowsComeFirstWithOption() throws Exception {
		TestResultByTestTableModel model = model(OPTIONS[0]);
		// The seven part rows come first, so the FUNC failure at (2,6) moves to (9,6).
		assertEquals("|Test_Site||||1|2", row(model, 0));
		assertEquals("|File Desc||||null|null", row(model, 6));
		assertEquals("50|SLOTS|V|0.0|1.0|0.2|", row(model, 7));
		assertTrue(model.isFailingResultCell(9, 6));
	}

	@Test
	public void listShowsItsLatestRun() throws Exception {
		TestResultByTestTableModel model = model();
		// P2 ran VDD twice, 5.0 and then 2.0 under T=85 as rowPerConditions shows; with one row
		// per test the latest run, 2.0, is shown.
		assertEquals(2f, model.getCellResult(1, 6).getResultN(0), 0);
		assertEquals("2.0", model.getValueAt(1, 6));
	}

	@Test
	public void rowPerMprPin() throws Exception {
		TestResultByTestTableModel model = model(OPTIONS[1]);
		// Splitting MPR tests by pin gives two rows more than the default layout.
		assertEquals(15, model.getRowCount());
		assertEquals("300|LEAK DQ0|V|0.0|1.0|0.5|0.5", row(model, 3));
		assertEquals("300|LEAK DQ1|V|0.0|1.0|1.5|0.6", row(model, 4));
		// DQ1's 1.5 is above the 1.0 limit and fails for P1; DQ0's 0.5 passes.
		assertTrue(model.isFailingResultCell(4, 5));
		assertFalse(model.isFailingResultCell(3, 5));
	}

	@Test
	public void rowPerConditions() throws Exception {
		TestResultByTestTableModel model = model(OPTIONS[2]);
		// Runs with different conditions get separate rows, and the condition is added to the
		// name; a part with no run under a row's condition shows an empty cell.
		assertEquals("100|VDD|V|1.0|3.0|2.5|5.0", row(model, 1));
		assertEquals("100|VDD T=85|V|1.0|3.0||2.0", row(model, 2));
		assertEquals("400|IDD T=25|A||2.0|1.0|", row(model, 5));
		assertEquals("400|IDD T=85|A||2.0||2.5", row(model, 6));
	}

	@Test
	public void partFilterKeepsItsBins() throws Exception {
		MultiFileDataStore store = StdfBuilder.sample();
		// Filtering on 2 keeps only P2, whose Hardware_Bin is 2, so column 0 is P2 and row 1 is
		// test 100.
		PartTestMatrix matrix = new PartTestMatrix(store, false, false, false, null, new PartFilter(Set.of(2)));
		assertEquals("P2", String.join(",", matrix.getColNames()));
		assertEquals(5f, matrix.getResult(1, 0).getResultN(0), 0);
	}

	@Test
	public void fileDescriptionEditIsSaved() throws Exception {
		TestResultByTestTableModel model = model();
		// Row 12 is File Desc and column 6 is P2, yet both parts show the new text, which matches
		// the single L1 row found in the database.
		model.setValueAt("wafer 7", 12, 6);
		assertEquals("|File Desc||||wafer 7|wafer 7", row(model, 12));
		// The relative H2 path resolves against the working directory.
		try (Connection connection = DriverManager.getConnection("jdbc:h2:./target/test-db");
				ResultSet rows = connection.createStatement().executeQuery(
						"SELECT FILE_NAME, LOT_ID, USER_COMMENT, DESCRIPTION FROM LOT_INSERTION WHERE LOT_ID = 'L1'")) {
			assertTrue(rows.next());
			assertEquals("test.stdf|L1|wafer 7|wafer 7", rows.getString(1) + "|" + rows.getString(2) + "|"
					+ rows.getString(3) + "|" + rows.getString(4));
			assertFalse(rows.next());
		}
	}

	@Test
	public void limitAndResultEditsShow() throws Exception {
		TestResultByTestTableModel model = model();
		// An empty low limit clears it and "4" shows as 4.0; the name and P1's result change on
		// row 1 as well.
		model.setValueAt("", 1, 3);
		model.setValueAt("4", 1, 4);
		model.setValueAt("Vdd", 1, 1);
		model.setValueAt("2.75", 1, 5);
		assertEquals("100|Vdd|V||4.0|2.75|2.0", row(model, 1));
	}

	@Test
	public void unitEditOfFunctionalTestShowsWhenScaled() throws Exception {
		TestResultByTestTableModel model = model(OPTIONS[5]);
		// With scaled results on, a unit set on the functional test FUNC shows in its Unit cell.
		model.setValueAt("V", 2, 2);
		assertEquals("200|FUNC|V|||P|F", row(model, 2));
	}
}
