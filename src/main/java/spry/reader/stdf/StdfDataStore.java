/*
 * Builds one file's lots, pins, parts and test results from its records, in file order. Two
 * listeners share the state. The StdfUser sees each record first, opening a part on PIR and
 * closing it on PRR. The RecordUser then attaches each test result to the part open on the same
 * head and site. Conditions from a COND: text record apply to later results until the next PIR
 * clears them.
 */
package spry.reader.stdf;

import java.util.HashMap;
import java.util.Map;

import spry.input.DataFile;
import spry.input.DataRecord;
import spry.input.RecordUser;
import spry.model.Pin;
import spry.model.RecordBasedDataStore;
import spry.model.Test;
import spry.model.TestList;
import spry.model.equipment.TesterHeadSite;
import spry.model.part.PartInsertion;
import spry.model.test.TestResult;

/**
 * The store of one STDF file, built from its records.
 */
public class StdfDataStore extends RecordBasedDataStore {
	/**
	 * Keyed by head << 8 | site. Both are 0 to 255, so head 1 site 2 gives 258 and no two pairs
	 * share a key.
	 */
	private final Map<Integer, PartInsertion> openParts = new HashMap<>();
	private final Map<Integer, Pin> pins = new HashMap<>();
	private StdfLotInsertion lot;
	private String conditions;

	public StdfDataStore(DataFile dataFile) {
		dataFiles.add(dataFile);
	}

	/**
	 * Builds the lot insertions, pins and parts.
	 */
	public StdfUser getStdfUser() {
		return record -> {
			if (record instanceof MIR) {
				// Parts opened after this MIR refer to it until its MRR. Parts opened before any
				// MIR get a null lot.
				lot = new StdfLotInsertion(this, (MIR) record);
				lotInsertions.add(lot);
			} else if (record instanceof MRR && lot != null) {
				lot.setMrr((MRR) record);
				lot = null;
			} else if (record instanceof PMR) {
				Pin pin = ((PMR) record).pin;
				pins.put(pin.index(), pin);
			} else if (record instanceof PIR) {
				PIR pir = (PIR) record;
				conditions = null;
				// A second PIR on the same head and site replaces an open part, and the replaced
				// part is never kept.
				openParts.put(pir.head << 8 | pir.site, new PartInsertion(lot, new TesterHeadSite(pir.head, pir.site)));
			} else if (record instanceof PRR) {
				PRR prr = (PRR) record;
				// A PRR with no part open on its head and site is ignored.
				PartInsertion part = openParts.remove(prr.head << 8 | prr.site);
				if (part != null) {
					part.close(prr.partId, prr.x, prr.y, prr.hardBin, prr.softBin, prr.testTime);
					getPartResultHolder().getParts().add(part);
				}
			}
		};
	}

	/**
	 * Adds the results of the test records to the open parts, and drops the parts left open at the end.
	 */
	public RecordUser getRecordUser() {
		return new RecordUser() {
			@Override
			public void processRecord(DataRecord record, long offset) {
				if (record instanceof DTR && ((DTR) record).text.startsWith("COND:"))
					conditions = ((DTR) record).text.substring(5);
				else if (record instanceof TestRecord)
					addResult((TestRecord) record);
			}

			@Override
			public void finish() {
				openParts.clear();
			}
		};
	}

	private void addResult(TestRecord record) {
		PartInsertion part = openParts.get(record.head << 8 | record.site);
		if (part == null)
			return;
		TestList tests = getTestHolder().getTestList();
		Test test = tests.get(record.testNum);
		// The first record with a test number makes the Test, and later records with that number
		// reuse it, whatever their type.
		if (test == null)
			test = tests.add(record.makeTest(pins));
		// Runs for every record but fills only what the test lacks, so the first non-empty name,
		// unit and limits win.
		record.setDefaults(test);
		TestResult result = record.makeResult(test);
		result.setConditions(conditions);
		part.addResult(result);
	}

	@Override
	public void clear() {
		super.clear();
		openParts.clear();
		pins.clear();
	}
}
