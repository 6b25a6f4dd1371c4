/*
 * An immutable pair of counts that BasicSummaryList.getCompleteSummary builds for one test and
 * that PartTestMatrix's test filter reads.
 */
package spry.model;

/**
 * A test's count of results and of failures.
 */
public class BasicSummary<T> {
	private final int count;
	private final int failCount;

	public BasicSummary(int count, int failCount) {
		this.count = count;
		this.failCount = failCount;
	}

	public int getCount() {
		return count;
	}

	public int getFailCount() {
		return failCount;
	}
}
