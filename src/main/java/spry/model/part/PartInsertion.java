/*
 * Holds one part's results keyed by test number, plus the id, location, bins and time set when the
 * part is closed. Results arrive through addResult. A lookup with any test of the same number
 * finds them, including a renamed copy. Before an id is known, toString names the part by its
 * coordinates.
 */
package spry.model.part;

import java.util.HashMap;
import java.util.Map;

import spry.model.LotInsertion;
import spry.model.Test;
import spry.model.equipment.TesterHeadSite;
import spry.model.test.TestResult;
import spry.model.test.TestResultList;

/**
 * One part's run through the tests, from its PIR to its PRR.
 */
public class PartInsertion {
	private final LotInsertion insertion;
	private final TesterHeadSite headSite;
	/**
	 * There is one entry per test number; repeated runs live inside one TestResultList.
	 */
	private final Map<Long, TestResult> results = new HashMap<>();
	private String partId = "";
	private int x;
	private int y;
	private int hardwareBin;
	private int softwareBin;
	private long testTime;

	public PartInsertion(LotInsertion insertion, TesterHeadSite headSite) {
		this.insertion = insertion;
		this.headSite = headSite;
	}

	/**
	 * Sets what the PRR that closes the part says of it.
	 */
	public void close(String partId, int x, int y, int hardwareBin, int softwareBin, long testTime) {
		this.partId = partId;
		this.x = x;
		this.y = y;
		this.hardwareBin = hardwareBin;
		this.softwareBin = softwareBin;
		this.testTime = testTime;
	}

	/**
	 * A second run of one test makes a TestResultList of the runs.
	 */
	public void addResult(TestResult result) {
		// A test's first run is stored as given, the second replaces it with a list of both, and
		// any later run is appended. A test run three times therefore yields one list of three.
		results.merge(result.getTest().getNumber(), result, (held, run) -> {
			if (!(held instanceof TestResultList))
				return new TestResultList(held, run);
			((TestResultList) held).add(run);
			return held;
		});
	}

	public TestResult getResultForTest(Test test) {
		return results.get(test.getNumber());
	}

	public LotInsertion getInsertion() {
		return insertion;
	}

	public TesterHeadSite getHeadSite() {
		return headSite;
	}

	public int getHardwareBin() {
		return hardwareBin;
	}

	public int getSoftwareBin() {
		return softwareBin;
	}

	/**
	 * The PRR's TEST_T in milliseconds.
	 */
	public long getTestTime() {
		return testTime;
	}

	@Override
	public String toString() {
		// An empty id falls back to the coordinates, such as "3,7", or "0,0" before close.
		return partId.isEmpty() ? x + "," + y : partId;
	}
}
