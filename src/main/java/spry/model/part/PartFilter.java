/*
 * A predicate on a part's hardware bin, built from a comma list in the options.
 */
package spry.model.part;

import java.util.Arrays;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import spry.util.NewOptionsManager;

/**
 * Keeps the parts of the listed hardware bins.
 */
public class PartFilter implements Predicate<PartInsertion> {
	private final Set<Integer> hardwareBins;

	public PartFilter(Set<Integer> hardwareBins) {
		this.hardwareBins = hardwareBins;
	}

	@Override
	public boolean test(PartInsertion part) {
		// A part not yet closed by its PRR still has bin 0.
		return hardwareBins.contains(part.getHardwareBin());
	}

	/**
	 * The filter of the comma list "Show Only Hardware Bins"; null when the option is blank or absent.
	 */
	public static PartFilter getPartFilterFromOptions() {
		Object bins = NewOptionsManager.getInstance().getOption("Show Only Hardware Bins");
		if (!(bins instanceof String) || ((String) bins).isBlank())
			return null;
		// Each piece is trimmed and then parsed, so " 1, 5 " gives {1, 5}. Repeats collapse, and a
		// piece that is not a number throws NumberFormatException.
		return new PartFilter(Arrays.stream(((String) bins).split(","))
				.map(bin -> Integer.valueOf(bin.trim())).collect(Collectors.toSet()));
	}
}
