/*
 * Summarises one test over a part list it holds by reference, so parts added later to the holder's
 * list are counted too.
 */
package spry.model;

import java.util.List;

import spry.model.part.PartInsertion;
import spry.model.test.TestResult;

public class BasicSummaryList<T> {
	private final List<PartInsertion> parts;

	public BasicSummaryList(List<PartInsertion> parts) {
		this.parts = parts;
	}

	/**
	 * The test's summary over all parts.
	 */
	public BasicSummary<Test> getCompleteSummary(Test test) {
		int count = 0;
		int failCount = 0;
		for (PartInsertion part : parts) {
			TestResult result = part.getResultForTest(test);
			if (result != null) {
				count++;
				// A result flagged both failed and failed-invalid counts toward the total only.
				if (result.isTestFailed() && !result.isTestFailedInvalid())
					failCount++;
			}
		}
		return new BasicSummary<>(count, failCount);
	}
}
