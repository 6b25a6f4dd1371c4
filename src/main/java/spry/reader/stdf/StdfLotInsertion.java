/*
 * Wraps a MIR as a lot insertion and takes the lot ID and start time from it. StdfDataStore sets
 * the MRR when the lot ends, and it stays null for a lot that has none.
 */
package spry.reader.stdf;

import java.util.Date;

import spry.model.DataStore;
import spry.model.LotInsertion;

/**
 * The lot insertion of a MIR, ended by its MRR.
 */
public class StdfLotInsertion extends LotInsertion {
	private final MIR mir;
	private MRR mrr;

	StdfLotInsertion(DataStore dataStore, MIR mir) {
		super(dataStore);
		this.mir = mir;
	}

	public MIR getMir() {
		return mir;
	}

	public MRR getMrr() {
		return mrr;
	}

	void setMrr(MRR mrr) {
		this.mrr = mrr;
	}

	@Override
	public String getLotId() {
		return mir.getLot_id();
	}

	@Override
	public Date getStartTime() {
		return mir.getStartDate();
	}
}
