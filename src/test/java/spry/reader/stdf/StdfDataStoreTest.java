/*
 * Builds STDF bytes with StdfBuilder, reads them with StdfReader into a StdfDataStore, and checks
 * the lot, part, test and result objects it yields. Covered cases are big-endian input, a record
 * cut short, a test run twice in one part, and two stores merged by test number. The reader sits
 * in a static field so that a test can inspect the parse errors of its most recent read.
 */
package spry.reader.stdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import spry.StdfBuilder;
import spry.model.MultiFileDataStore;
import spry.model.part.PartInsertion;
import spry.model.test.TestResult;
import spry.model.test.TestResultList;

public class StdfDataStoreTest {
	private static StdfReader reader;

	/**
	 * A fresh reader on each call means getParseErrors covers only this read.
	 */
	private static StdfDataStore read(byte[] stdf) throws IOException {
		reader = new StdfReader();
		return StdfBuilder.read(reader, stdf);
	}

	/**
	 * One part on site 3 with one PTR for test 100 per result; two results make the test run twice
	 * within the part.
	 */
	private static StdfBuilder lot(ByteOrder order, float... results) {
		StdfBuilder stdf = new StdfBuilder(order).mir("LOT-7", 1_600_000_000).pir(3);
		for (float result : results)
			stdf.ptr(100, 3, 0, result, "VDD", "V", 1f, 3f);
		return stdf.prr(3, 1, 1, "P1").mrr();
	}

	@Test
	public void byteOrderComesFromFar() throws Exception {
		// Values read from big-endian bytes must match what was written: site 3, result 2.5, high
		// limit 3, and no parse errors.
		StdfDataStore store = read(lot(ByteOrder.BIG_ENDIAN, 2.5f).bytes());
		assertEquals("LOT-7", ((StdfLotInsertion) store.getLotInsertions().get(0)).getMir().getLot_id());
		PartInsertion part = store.getPartResultHolder().getParts().get(0);
		assertEquals(3, part.getHeadSite().getSiteNumber());
		spry.model.Test test = store.getTestHolder().getTestList().get(100);
		assertEquals(2.5f, part.getResultForTest(test).getResultN(0), 0);
		assertEquals(Float.valueOf(3f), test.getHighLimit());
		assertTrue(reader.getParseErrors().getErrors().isEmpty());
	}

	@Test
	public void recordCutShortIsParseError() throws Exception {
		byte[] stdf = lot(ByteOrder.LITTLE_ENDIAN, 2.5f).bytes();
		// Dropping the last byte cuts the final record short. This gives exactly one parse error,
		// and the lot insertion ends up with no MRR while the earlier records are kept.
		StdfDataStore store = read(Arrays.copyOf(stdf, stdf.length - 1));
		assertEquals(1, reader.getParseErrors().getErrors().size());
		assertEquals(null, ((StdfLotInsertion) store.getLotInsertions().get(0)).getMrr());
	}

	@Test
	public void secondRunOfTestInPartMakesList() throws Exception {
		StdfDataStore store = read(lot(ByteOrder.LITTLE_ENDIAN, 2.5f, 1.5f).bytes());
		TestResult result = store.getPartResultHolder().getParts().get(0)
				.getResultForTest(store.getTestHolder().getTestList().get(100));
		// The second PTR of the same test in the same part turns the result into a TestResultList
		// holding both runs, and its latest run is 1.5.
		assertEquals(2, ((TestResultList) result).getResults().size());
		assertEquals(1.5f, ((TestResultList) result).getLatestResult().getResultN(0), 0);
	}

	@Test
	public void testsMergeByNumberAcrossFiles() throws Exception {
		// Both stores hold test 100, so the merged store keeps a single Test, and each part's
		// result refers to that same instance while both parts remain.
		MultiFileDataStore merged = new MultiFileDataStore();
		merged.addDataStore(read(lot(ByteOrder.LITTLE_ENDIAN, 2.5f).bytes()));
		merged.addDataStore(read(lot(ByteOrder.LITTLE_ENDIAN, 0.5f).bytes()));
		List<spry.model.Test> tests = merged.getTestHolder().getTestList().getTests();
		assertEquals(1, tests.size());
		for (PartInsertion part : merged.getPartResultHolder().getParts())
			assertSame(tests.get(0), part.getResultForTest(tests.get(0)).getTest());
		assertEquals(2, merged.getPartResultHolder().getParts().size());
	}
}
