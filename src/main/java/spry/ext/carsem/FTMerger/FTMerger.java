/*
 * Merges STDF test data files from an input directory into one CSV per lot. run first reads each
 * settled STDF file only as far as its MIR, to group files by lot id. For each lot it then loads
 * every file, or every STDF entry of a zip, into one multi-file store through loadFile and
 * loadEntry, which reject parse errors and foreign lots. The merged table goes to a temp file that
 * is moved atomically into the CSV directory; only then do the lot's inputs move to the finished
 * directory. Any failure propagates to main, which prints it and exits with code 1.
 */
package spry.ext.carsem.FTMerger;

import com.google.common.collect.TreeMultimap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import spry.input.DataFile;
import spry.input.DataFileIterator;
import spry.input.DataRecord;
import spry.input.RecordUser;
import spry.model.DataStoreFactory;
import spry.model.LotInsertion;
import spry.model.MultiFileDataStore;
import spry.model.tables.TestResultTableModel2;
import spry.output.CsvOutput;
import spry.reader.stdf.MIR;
import spry.reader.stdf.StdfDataStore;
import spry.reader.stdf.StdfLotInsertion;
import spry.reader.stdf.StdfReader;
import spry.util.FileUtils;
import spry.util.NewOptionsManager;
import spry.util.Pair;

public class FTMerger {

	private final String inputDir;
	private final String finishedDir;
	private final String mergedCsvDir;

	public FTMerger(String inputDir, String finishedDir, String mergedCsvDir) {
		this.inputDir = inputDir;
		this.finishedDir = finishedDir;
		this.mergedCsvDir = mergedCsvDir;
	}

	public void run() throws Exception {
		// placeholder: supply the STDF reader API key
		StdfReader.setApiKey(0L);
		final File[] files =
				new File(inputDir).listFiles(File::isFile);
		if (files == null) {
			throw new IllegalStateException("Cannot list input directory: " + inputDir);
		}
		// Sorting by modification time, then name, fixes the order in which MIRs are read; the
		// output order per lot comes from the multimap below.
		Arrays.sort(files,
				Comparator.comparingLong(File::lastModified)
						.thenComparing(File::getName));

		// Lot ids iterate in natural order; each lot's files are ordered by MIR start date, then
		// absolute path. Distinct paths keep two files with equal start dates from collapsing into
		// one entry.
		final TreeMultimap<String, Pair<MIR, File>> filesByLot = TreeMultimap.create(
				Comparator.naturalOrder(),
				Comparator
						.comparing((Pair<MIR, File> pair) -> pair.first().getStartDate())
						.thenComparing(pair -> pair.second().getAbsolutePath())
		);
		// skip files modified within the last minute; they may still be written
		final long modifiedCutoff = System.currentTimeMillis() - 60_000L;
		for (File file : files ) {
			// The cutoff is taken once before the loop, so every file is judged against the same
			// instant.
			if (Files.getLastModifiedTime(file.toPath()).toMillis() > modifiedCutoff) {
				continue;
			}
			String ext = FileUtils.getOriginalExtension(file);
			if (ext == null || !StdfReader.isStdfSuffix(ext)) {
				continue;
			}
			MIR mir = readMir(file);
			if (mir == null) {
				// A file with no MIR aborts the whole run before any CSV is written or any file is
				// moved.
				throw new IllegalStateException("No MIR found in " + file);
			}
			filesByLot.put(mir.getLot_id(), new Pair<>(mir, file));
		}

		Path mergedPath = Files.createDirectories(Paths.get(mergedCsvDir));
		Path finishedPath = Files.createDirectories(Paths.get(finishedDir));

		SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss");

		// These options are set before any table model is built, so they apply alike to every
		// lot's CSV.
		NewOptionsManager.getInstance().setTransientOption("Show Limits as First Rows");
		NewOptionsManager.getInstance().unsetTransientOption("Force Superseding of Duplicate X/Y Parts");
		NewOptionsManager.getInstance().unsetTransientOption("Force Superseding of Duplicate Partids");


		for (String lotId : filesByLot.keySet()) {
			MultiFileDataStore dataStore = new MultiFileDataStore();
			try {
				for (Pair<MIR, File> file : filesByLot.get(lotId)) {
					loadFile(file.second(), lotId, dataStore);
				}

				// The first value is the earliest-starting file of the lot, so the 14-digit
				// yyyyMMddHHmmss stamp names the lot by its start.
				String timestamp = timestampFormat.format(filesByLot.get(lotId).first().first().getStartDate());
				// Characters that are illegal in Windows file names become underscores; for
				// example "A/B:1" becomes "A_B_1".
				String safeLotName = lotId.replaceAll("[\\\\/:*?\"<>|]", "_");
				String csvName = safeLotName + "_" + timestamp + ".csv";
				Path mergedPart = mergedPath.resolve(csvName);
				// An existing CSV is never overwritten. The exception aborts the run and leaves
				// this lot's inputs in the input directory.
				if (Files.exists(mergedPart)) {
					throw new FileAlreadyExistsException(mergedPart.toString());
				}

				TestResultTableModel2 resultModel = new TestResultTableModel2();
				resultModel.setDataStore(dataStore);
				System.err.format("For %s %d parts %d cols\n", safeLotName, resultModel.getRowCount(), resultModel.getColumnCount());
				// The temp file sits in the target directory, so the atomic move stays within one
				// file store.
				Path tempCsv = Files.createTempFile(mergedPath, ".ftmerger-", ".tmp");
				try {
					try (OutputStream out = new BufferedOutputStream(
							Files.newOutputStream(tempCsv, StandardOpenOption.WRITE))) {
						CsvOutput csvOut = new CsvOutput();
						csvOut.setOutputStream(out);
						csvOut.start();
						csvOut.outputTabularData(resultModel);
					}
					Files.move(tempCsv, mergedPart, StandardCopyOption.ATOMIC_MOVE);
				} finally {
					// After a successful move this finds nothing; after a failure it removes the
					// partial output.
					Files.deleteIfExists(tempCsv);
				}
			} finally {
				// Loaded data is released whether or not the CSV was written.
				dataStore.clear();
			}

			// Inputs move only after their CSV exists. A name already present in the finished
			// directory makes Files.move throw, because no replace option is given.
			for (Pair<MIR, File> file : filesByLot.get(lotId)) {
				Path src = file.second().toPath();
				Files.move(src, finishedPath.resolve(src.getFileName()));
			}
		}

	}

	/**
	 * If an input file fails to load completely, then an error will be raised,
	 * this process will abort, the input file left untouched,
	 * and the next run will try to repeat the process.
	 */
	private void loadFile(File file, String lotId, MultiFileDataStore dataStore)
			throws Exception {

		if (!file.getName().toLowerCase(Locale.ROOT).endsWith(".zip")) {
			try (InputStream in = DataStoreFactory.openStream(file)) {
				loadEntry(in, new DataFile(file), lotId, dataStore);
			}
			return;
		}

		// Each STDF entry of the zip is loaded separately into the same lot store, and each gets
		// its own DataFile naming the entry.
		try (ZipFile zipFile = new ZipFile(file)) {
			Collection<ZipEntry> entries = FileUtils.getZipStdfEntries(zipFile);
			if (entries == null || entries.isEmpty()) {
				throw new IOException("No STDF data found in " + file);
			}
			for (ZipEntry zipEntry : entries) {
				DataFile df = new DataFile(file);
				df.setStdfFile(zipEntry.getName());
				try (InputStream rawIn = new BufferedInputStream(zipFile.getInputStream(zipEntry))) {
					InputStream in = rawIn;
					String lower = zipEntry.getName().toLowerCase(Locale.ROOT);
					// Entries ending in .gz or .stdgz are decompressed before parsing.
					if (lower.endsWith(".gz") || lower.endsWith(".stdgz")) {
						in = new GZIPInputStream(in);
					}
					try(InputStream in2 = in) {
						loadEntry(in2, df, lotId, dataStore);
					}
				}
			}
		}
	}

	private void loadEntry(InputStream in, DataFile df, String lotId,
						   MultiFileDataStore dataStore)
			throws Exception {
		StdfDataStore store = new StdfDataStore(df);

		// hopefully save memory by discarding at the earliest opportunity.
		boolean isAccepted = false;
		try {
			StdfReader r = new StdfReader();
			r.setUser(store.getStdfUser());
			r.addRecordUser(store.getRecordUser());
			r.readFile(in, df);

			// Any parse error rejects the entry, so a partly read file never reaches the merged
			// store.
			if (!r.getParseErrors().getErrors().isEmpty()) {
				throw new IOException("STDF parse errors in " + df.getName() +
						": " + r.getParseErrors().getErrors());
			}
			if (store.getLotInsertions().isEmpty()) {
				throw new IOException("No lot data loaded from " + df.getName());
			}
			// Every lot insertion needs both an MIR and an MRR, and its lot id must match the
			// group key that readMir produced for this file.
			for (LotInsertion li : store.getLotInsertions()) {
				StdfLotInsertion lot = (StdfLotInsertion) li;
				if (lot.getMir() == null || lot.getMrr() == null ||
						!lotId.equals(lot.getMir().getLot_id())) {
					throw new IOException("Missing MIR/MRR or unexpected lot in " + df.getName());
				}
			}

			// Once added, the store is owned by dataStore, which is cleared after the CSV is
			// written; until then the finally block clears it on any failure.
			dataStore.addDataStore(store);
			isAccepted = true;
		} finally {
			if (!isAccepted) {
				store.clear();
			}

		}
	}

	private MIR readMir(File file) throws Exception {
		// thrown to stop reading as soon as the MIR has been seen
		class MirFound extends RuntimeException {
			final MIR mir;
			MirFound(MIR mir) {
				// Suppression and the stack trace are disabled, so throwing this carries no
				// trace-capture cost.
				super(null, null, false, false);
				this.mir = mir;
			}
		}

		// The iterator may yield several inputs for one file; the first MIR found in any of them
		// is returned.
		try (DataFileIterator iter = new DataFileIterator(new DataFile(file))) {
			while (iter.hasNext()) {
				Pair<DataFile, InputStream> input = iter.next();

		try (InputStream in = input.second()) {

			StdfReader r = new StdfReader();
			r.addRecordUser(new RecordUser() {
				@Override
				public void processRecord(DataRecord record, long offset) {
					if (record instanceof MIR) {
						throw new MirFound((MIR) record);
					}
				}
				@Override
				public void finish() {
				}
			});
			// If an input ends without an MIR, reading moves on to the next input.
			r.readFile(in, input.first());
		} catch (MirFound ex) {
			return ex.mir;
		}
	}
		}
		// Null means no input held an MIR; run treats that as fatal.
		return null;
	}

	public static void main(String[] args) {
		// Each of the three directory arguments must be non-blank, otherwise usage is printed and
		// the exit code is 1.
		if (args.length != 3 || args[0].trim().isEmpty() || args[1].trim().isEmpty() || args[2].trim().isEmpty()) {
			System.out.println("Usage: FTMerger <input-dir> <finished-dir> <merged-csv-dir>");
			System.out.println("  input-dir       Directory containing input files.");
			System.out.println("  finished-dir    Directory for finished input files.");
			System.out.println("  merged-csv-dir  Directory for merged CSV files.");
			System.exit(1);
		}
		int code = 0;
		try {
			FTMerger merger = new FTMerger(args[0], args[1], args[2]);
			merger.run();
		} catch (Throwable e) {
			e.printStackTrace();
			code = 1;
		}
		System.exit(code);
	}
}
