/*
 * Stands in as one result for a test's repeated runs in a part, as PartInsertion.addResult builds
 * it. setTest repoints every run, so a merged store's test reaches each one.
 */
package spry.model.test;

import java.util.ArrayList;
import java.util.List;

import spry.model.Test;

/**
 * The runs of one test in one part, in order: the count and values are over the runs, the flags
 * those of the latest.
 */
public class TestResultList extends TestResult {
	private final List<TestResult> results = new ArrayList<>();

	public TestResultList(TestResult first, TestResult second) {
		// The flags given here go unused, since getFlags reads the latest run.
		super(first.getTest(), 0, 0);
		results.add(first);
		results.add(second);
	}

	public void add(TestResult result) {
		results.add(result);
	}

	public List<TestResult> getResults() {
		return results;
	}

	public TestResult getLatestResult() {
		return results.get(results.size() - 1);
	}

	@Override
	public void setTest(Test test) {
		super.setTest(test);
		for (TestResult result : results)
			result.setTest(test);
	}

	@Override
	protected int getFlags() {
		return getLatestResult().getFlags();
	}

	@Override
	public int getResultCount() {
		int count = 0;
		for (TestResult result : results)
			count += result.getResultCount();
		return count;
	}

	@Override
	public float getResultN(int index) {
		// With runs of 3 and 2 values, index 4 skips the first 3 and reads index 1 of the second
		// run.
		for (TestResult result : results) {
			if (index < result.getResultCount())
				return result.getResultN(index);
			index -= result.getResultCount();
		}
		throw new ArrayIndexOutOfBoundsException(index);
	}
}
