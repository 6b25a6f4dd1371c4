/*
 * The constructor keeps the filtered parts and walks the store's tests in sorted order. For each
 * test, addRows appends a Row per condition and pin slot, and then the row tests and column names
 * are fixed. getResult turns a cell back into a result through the row's test number, conditions
 * and pin slot.
 */
package spry.model.tables;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import spry.model.BasicSummary;
import spry.model.BasicSummaryList;
import spry.model.RecordBasedDataStore;
import spry.model.Test;
import spry.model.equipment.TesterHeadSite;
import spry.model.part.PartFilter;
import spry.model.part.PartInsertion;
import spry.model.test.FlyweightResult;
import spry.model.test.MultipleParametricTest;
import spry.model.test.TestResult;
import spry.model.test.TestResultList;
import spry.util.SortUtils;
import spry.util.StringUtils;

/**
 * The results of a store as rows of tests by columns of parts. Rows are the tests numbered 0 or more
 * that pass the test filter, sorted; an MPR test gives a row per pin when separateTestPerMprPin is
 * set, and a test a row per distinct DTR conditions when useConditions is set. Columns are the parts
 * that pass the part filter, in store order.
 */
public class PartTestMatrix {
	/**
	 * The test is either the store's own or a renamed copy with the same number. A pinSlot of -1
	 * marks a whole-result row, and null conditions mark a row without conditions.
	 */
	private record Row(Test test, int pinSlot, String conditions) {
	}

	private final List<Row> rows = new ArrayList<>();
	private final List<PartInsertion> parts = new ArrayList<>();
	private final boolean useConditions;
	private final Test[] rowTests;
	private final String[] colNames;

	/**
	 * partsAsRows is false at the caller; only that layout is made.
	 */
	public PartTestMatrix(RecordBasedDataStore store, boolean partsAsRows, boolean useConditions,
			boolean separateTestPerMprPin, Predicate<BasicSummary<?>> testFilter, PartFilter partFilter) {
		// This is set first, since addRows reads it while the constructor builds rows.
		this.useConditions = useConditions;
		List<PartInsertion> storeParts = store.getPartResultHolder().getParts();
		for (PartInsertion part : storeParts)
			if (partFilter == null || partFilter.test(part))
				parts.add(part);
		BasicSummaryList<TesterHeadSite> summaries = store.getPartResultHolder().getBasicSummaryList();
		// Summaries and conditions use all of the store's parts, so the part filter changes only
		// the columns, not which rows exist.
		store.getTestHolder().getTestList().getTests().stream()
				.filter(test -> test.getNumber() >= 0
						&& (testFilter == null || testFilter.test(summaries.getCompleteSummary(test))))
				.sorted(SortUtils.getTestSorter())
				.forEach(test -> addRows(test, storeParts, separateTestPerMprPin));
		rowTests = rows.stream().map(Row::test).toArray(Test[]::new);
		colNames = parts.stream().map(PartInsertion::toString).toArray(String[]::new);
	}

	private void addRows(Test test, List<PartInsertion> storeParts, boolean separateTestPerMprPin) {
		// Keeps first-seen order without duplicates: runs with "A", "B", then "A" give rows for A
		// and B.
		Set<String> conditions = new LinkedHashSet<>();
		if (useConditions)
			for (PartInsertion part : storeParts)
				for (TestResult run : runs(part.getResultForTest(test)))
					conditions.add(run.getConditions());
		// A null entry gives the one plain row.
		if (conditions.isEmpty())
			conditions.add(null);
		int[] pins = separateTestPerMprPin && test instanceof MultipleParametricTest
				? ((MultipleParametricTest) test).getDefaultRtn_indx() : null;
		for (String condition : conditions) {
			String name = condition == null ? test.getName() : test.getName() + " " + condition;
			if (pins == null)
				rows.add(new Row(condition == null ? test : test.copy(name), -1, condition));
			else
				for (int slot = 0; slot < pins.length; slot++)
					rows.add(new Row(test.copy(name + " " + StringUtils.formatPinName(test.getPinMap().get(pins[slot]))),
							slot, condition));
		}
	}

	private static List<TestResult> runs(TestResult result) {
		if (result == null)
			return List.of();
		return result instanceof TestResultList ? ((TestResultList) result).getResults() : List.of(result);
	}

	public Test[] getRowTests() {
		return rowTests;
	}

	public int getRowCount() {
		return rows.size();
	}

	public Test getTest(int row) {
		return rows.get(row).test();
	}

	public PartInsertion getPart(int column) {
		return parts.get(column);
	}

	public String[] getColNames() {
		return colNames;
	}

	/**
	 * The part's result for the row: its latest run under the row's conditions, and the pin's value
	 * for a row of a pin.
	 */
	public TestResult getResult(int row, int column) {
		Row r = rows.get(row);
		TestResult result = parts.get(column).getResultForTest(r.test());
		if (useConditions) {
			TestResult match = null;
			// Conditions compare with equals, so null matches only runs that had none; the scan
			// goes on to the end, so the last match is kept.
			for (TestResult run : runs(result))
				if (Objects.equals(run.getConditions(), r.conditions()))
					match = run;
			result = match;
		}
		if (r.pinSlot() < 0 || result == null)
			return result;
		// Without conditions, a list is cut down to its latest run, so the slot indexes one MPR
		// rather than values joined across runs.
		if (result instanceof TestResultList)
			result = ((TestResultList) result).getLatestResult();
		// With values {1.2, 3.4}, slot 1 gives 3.4, judged against the row test's limits, and slot
		// 2 gives null.
		return r.pinSlot() < result.getResultCount() ? new FlyweightResult(result, result.getResultN(r.pinSlot()), r.test()) : null;
	}
}
