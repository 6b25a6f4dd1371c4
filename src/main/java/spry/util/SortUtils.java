/*
 * Orders tests by number, then by name with unnamed tests first: an unnamed test 100 comes before
 * test 100 VDD.
 */
package spry.util;

import java.util.Comparator;

import spry.model.Test;

public class SortUtils {
	public static Comparator<Test> getTestSorter() {
		return Comparator.comparingLong(Test::getNumber)
				.thenComparing(Test::getName, Comparator.nullsFirst(Comparator.naturalOrder()));
	}
}
