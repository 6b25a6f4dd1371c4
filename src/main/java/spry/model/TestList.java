/*
 * Maps test numbers to tests, and the first test given a number wins.
 */
package spry.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The tests of a store by number, in the order first read.
 */
public class TestList {
	private final Map<Long, Test> tests = new LinkedHashMap<>();

	public List<Test> getTests() {
		// This is a snapshot copy, so callers may add to a list while walking its tests.
		return new ArrayList<>(tests.values());
	}

	public Test get(long number) {
		return tests.get(number);
	}

	/**
	 * Adds the test unless one of its number is held, and returns the held test.
	 */
	public Test add(Test test) {
		Test held = tests.putIfAbsent(test.getNumber(), test);
		// putIfAbsent yields null only when the number was new.
		return held == null ? test : held;
	}

	public void clear() {
		tests.clear();
	}
}
