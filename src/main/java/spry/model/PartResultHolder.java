/*
 * Owns a store's part list and hands out the live list, so callers add and clear parts through it
 * and summaries see later changes.
 */
package spry.model;

import java.util.ArrayList;
import java.util.List;

import spry.model.equipment.TesterHeadSite;
import spry.model.part.PartInsertion;

public class PartResultHolder {
	private final List<PartInsertion> parts = new ArrayList<>();

	/**
	 * The parts in the order read.
	 */
	public List<PartInsertion> getParts() {
		return parts;
	}

	public BasicSummaryList<TesterHeadSite> getBasicSummaryList() {
		return new BasicSummaryList<>(parts);
	}
}
