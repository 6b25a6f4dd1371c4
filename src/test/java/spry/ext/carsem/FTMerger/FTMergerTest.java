/*
 * Checks that FTMerger, given input, done and output directories, writes one CSV per lot from STDF
 * inputs that may be plain, gzipped or zipped, and moves each consumed input into the done
 * directory. The CSV is named after the lot and its start time. Only files aged two minutes are
 * merged: the text file stays in the input folder, and so does the freshly written c.stdf. A
 * second run for the same lot must throw FileAlreadyExistsException, leave the existing CSV byte
 * for byte as it was, and leave its input in place.
 */
package spry.ext.carsem.FTMerger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteOrder;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import spry.StdfBuilder;

public class FTMergerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * One little-endian part on site 1 with parametric test 100 VDD (limits 1 to 3, the given
	 * result) and functional test 200 FUNC.
	 */
	private static StdfBuilder lot(String lot, int start, String part, float result) {
		return new StdfBuilder(ByteOrder.LITTLE_ENDIAN).mir(lot, start).pir(1)
				.ptr(100, 1, 0, result, "VDD", "V", 1f, 3f).ftr(200, 1, 0x80, "FUNC", "")
				.prr(1, 1, 2, part).mrr();
	}

	@Test
	public void mergesEachLotIntoOneCsvAndMovesItsInputs() throws Exception {
		File in = tmp.newFolder("in");
		File done = new File(tmp.getRoot(), "done");
		File out = new File(tmp.getRoot(), "out");
		// Lot A is split over two files, and A2 starts 100 seconds after A1; the expected CSV
		// lists A1 first and takes its stamp from the earlier start.
		lot("A", 1_600_000_100, "A2", 2.5f).write(new File(in, "a2.stdf.gz"));
		lot("A", 1_600_000_000, "A1", 1.5f).write(new File(in, "a1.stdf"));
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(in, "b.zip")))) {
			zip.putNextEntry(new ZipEntry("b.stdf"));
			zip.write(lot("B", 1_600_000_000, "B1", 2f).bytes());
		}
		new StdfBuilder(ByteOrder.LITTLE_ENDIAN).write(new File(in, "notes.txt"));
		// Backdates every input so far by 120 seconds; c.stdf is written afterwards with a current
		// time, and no C CSV is expected.
		for (File file : in.listFiles())
			file.setLastModified(System.currentTimeMillis() - 120_000);
		lot("C", 1_600_000_000, "C1", 2f).write(new File(in, "c.stdf"));

		new FTMerger(in.getPath(), done.getPath(), out.getPath()).run();

		// Start seconds times 1000, formatted in the default time zone, must match the stamp the
		// merger puts in the file name.
		String stamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(1_600_000_000_000L));
		File csv = new File(out, "A_" + stamp + ".csv");
		// FUNC has no limits, so its limit cells are empty and its result prints as F.
		assertEquals("Part_ID,Site,Hardware_Bin,Software_Bin,Test_Time,100:VDD,200:FUNC\n"
				+ "Low_Limit,,,,,1.0,\nHigh_Limit,,,,,3.0,\nA1,1,1,2,250,1.5,F\nA2,1,1,2,250,2.5,F\n",
				Files.readString(csv.toPath()));
		assertTrue(new File(out, "B_" + stamp + ".csv").isFile());
		String[] left = in.list();
		Arrays.sort(left);
		assertArrayEquals(new String[] { "c.stdf", "notes.txt" }, left);
		// a1.stdf, a2.stdf.gz and b.zip.
		assertEquals(3, done.list().length);

		byte[] written = Files.readAllBytes(csv.toPath());
		// Putting a1.stdf back makes the second run produce lot A again under the same CSV name.
		new File(done, "a1.stdf").renameTo(new File(in, "a1.stdf"));
		try {
			new FTMerger(in.getPath(), done.getPath(), out.getPath()).run();
			fail("an existing CSV was overwritten");
		} catch (FileAlreadyExistsException expected) {
		}
		assertArrayEquals(written, Files.readAllBytes(csv.toPath()));
		assertTrue(new File(in, "a1.stdf").isFile());
	}
}
