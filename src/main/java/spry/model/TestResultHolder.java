/*
 * Finds a part's result for a test by the test's number; a null part gives null.
 */
package spry.model;

import spry.model.part.PartInsertion;
import spry.model.test.TestResult;

public class TestResultHolder {
	public TestResult getResultForPart(Test test, PartInsertion part) {
		return part == null ? null : part.getResultForTest(test);
	}
}
