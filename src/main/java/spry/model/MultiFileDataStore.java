/*
 * Folds several record stores into one, keeping the sub-stores so that clear empties them as well
 * as itself.
 */
package spry.model;

import java.util.ArrayList;
import java.util.List;

import spry.model.part.PartInsertion;
import spry.model.test.MultipleParametricTest;
import spry.model.test.TestResult;

/**
 * The data of several files as one store, each test being one test across the files.
 */
public class MultiFileDataStore extends RecordBasedDataStore {
	private final List<RecordBasedDataStore> stores = new ArrayList<>();

	/**
	 * Takes over the store's lot insertions, data files and parts, and merges its tests into this
	 * store's by number: the results of a test already held point to the held test, which takes the
	 * larger MPR result count.
	 */
	public void addDataStore(RecordBasedDataStore store) {
		stores.add(store);
		lotInsertions.addAll(store.getLotInsertions());
		dataFiles.addAll(store.dataFiles);
		// The parts are shared, not copied, and each lot insertion still reports its own
		// sub-store.
		List<PartInsertion> parts = store.getPartResultHolder().getParts();
		getPartResultHolder().getParts().addAll(parts);
		for (Test test : store.getTestHolder().getTestList().getTests()) {
			Test merged = getTestHolder().getTestList().add(test);
			// The test is new to this store, and its results already point at it.
			if (merged == test)
				continue;
			if (merged instanceof MultipleParametricTest)
				((MultipleParametricTest) merged).updateMaxResultCount(((MultipleParametricTest) test).getMaxResultCount());
			// Only this store's parts are walked; a TestResultList repoints all of its runs.
			for (PartInsertion part : parts) {
				TestResult result = part.getResultForTest(test);
				if (result != null)
					result.setTest(merged);
			}
		}
	}

	@Override
	public void clear() {
		// The sub-stores go first, then super.clear empties this store's own lists, which held the
		// same parts.
		for (RecordBasedDataStore store : stores)
			store.clear();
		stores.clear();
		super.clear();
	}
}
