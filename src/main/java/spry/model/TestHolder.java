/*
 * Holds a store's one test list, which is made once and never replaced.
 */
package spry.model;

public class TestHolder {
	private final TestList testList = new TestList();

	public TestList getTestList() {
		return testList;
	}
}
