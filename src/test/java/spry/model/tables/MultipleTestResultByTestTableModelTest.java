/*
 * Tests MultipleTestResultByTestTableModel on the sample store and helpers of
 * TestResultByTestTableModelTest. Options set there stay in the NewOptionsManager singleton, so
 * tearDown clears them after every test. Each run of a test and each pin gets its own indexed row,
 * so test 50 appears twice and LEAK has a row per pin.
 */
package spry.model.tables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static spry.ui.pro.TestResultByTestTableModelTest.OPTIONS;
import static spry.ui.pro.TestResultByTestTableModelTest.row;
import static spry.ui.pro.TestResultByTestTableModelTest.sample;

import org.junit.After;
import org.junit.Test;

import spry.ui.pro.TestResultByTestTableModelTest;

public class MultipleTestResultByTestTableModelTest {
	private static MultipleTestResultByTestTableModel model(String... options) throws Exception {
		return new MultipleTestResultByTestTableModel(sample(options));
	}

	@After
	public void tearDown() {
		TestResultByTestTableModelTest.unsetOptions();
	}

	@Test
	public void showsRowPerPinAndSlotInTestOrder() throws Exception {
		MultipleTestResultByTestTableModel model = model();
		// Test_Index and Pin_Name push the part columns to 7 (P1) and 8 (P2).
		assertEquals("Test_Index|Test#|Test_Name|Pin_Name|Unit|Low_Limit|High_Limit|P1|P2", row(model, -1));
		assertEquals(16, model.getRowCount());
		assertEquals("1|50|SLOTS||V|0.0|1.0|0.1|", row(model, 0));
		assertEquals("2|50|SLOTS||V|0.0|1.0|0.2|", row(model, 1));
		assertEquals("3|100|VDD||V|1.0|3.0|2.5|2.0", row(model, 2));
		assertEquals("4|200|FUNC|||||P|F", row(model, 3));
		assertEquals("6|300|LEAK|DQ1|V|0.0|1.0|1.5|0.6", row(model, 5));
		// Rows 9 to 15 are the seven part-attribute rows that follow the nine test rows.
		assertEquals("||Test_Site|||||1|2", row(model, 9));
		assertEquals("||File Desc|||||null|null", row(model, 15));
	}

	@Test
	public void headerRowsComeFirstWithOption() throws Exception {
		MultipleTestResultByTestTableModel model = model(OPTIONS[0]);
		assertEquals("||Test_Site|||||1|2", row(model, 0));
		// With part rows first, every test row shifts down by seven, so the LEAK DQ1 failure moves
		// from row 5 to row 12.
		assertEquals("1|50|SLOTS||V|0.0|1.0|0.1|", row(model, 7));
		assertTrue(model.isFailingResultCell(12, 7));
	}

	@Test
	public void pfColumnsFollowLimits() throws Exception {
		MultipleTestResultByTestTableModel model = model(OPTIONS[3]);
		// Each part's result column is followed by its pass/fail column.
		assertEquals("P1|P1_PF|P2|P2_PF", row(model, -1).substring(row(model, -1).indexOf("P1")));
		// P1 reads 1.5 against a high limit of 1.0 and gets F; P2 reads 0.6 and gets P.
		assertEquals("6|300|LEAK|DQ1|V|0.0|1.0|1.5|F|0.6|P", row(model, 5));
		assertEquals("3|100|VDD||V|1.0|3.0|2.5|P|2.0|P", row(model, 2));
		// Part-attribute rows leave the pass/fail columns empty.
		assertEquals("||Test_Site|||||1||2|", row(model, 9));
	}

	@Test
	public void cellResultOfPinRowFailsOnlyForItsPin() throws Exception {
		MultipleTestResultByTestTableModel model = model();
		// Only the DQ1 row fails for P1; the rows on either side pass, and P2 passes DQ1 but fails
		// FUNC in row 3.
		assertTrue(model.isFailingResultCell(5, 7));
		assertFalse(model.isFailingResultCell(4, 7));
		assertFalse(model.isFailingResultCell(6, 7));
		assertFalse(model.isFailingResultCell(5, 8));
		assertTrue(model.isFailingResultCell(3, 8));
	}
}
