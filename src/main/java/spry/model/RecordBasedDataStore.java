/*
 * Adds lot insertions, a test list and a result lookup to the base store; MultiFileDataStore
 * appends to these lists directly.
 */
package spry.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A data store built from the records of data files.
 */
public class RecordBasedDataStore extends DataStore {
	protected final List<LotInsertion> lotInsertions = new ArrayList<>();
	private final TestHolder testHolder = new TestHolder();
	private final TestResultHolder testResultHolder = new TestResultHolder();

	public TestHolder getTestHolder() {
		return testHolder;
	}

	public TestResultHolder getTestResultHolder() {
		return testResultHolder;
	}

	public List<LotInsertion> getLotInsertions() {
		return lotInsertions;
	}

	/**
	 * Drops all that the store holds.
	 */
	public void clear() {
		// The holders stay in place and only their contents go, so references to them stay valid
		// after clearing.
		lotInsertions.clear();
		dataFiles.clear();
		getPartResultHolder().getParts().clear();
		testHolder.getTestList().clear();
	}
}
