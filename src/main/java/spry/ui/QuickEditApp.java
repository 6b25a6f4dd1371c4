/*
 * Loads every STDF file named on the command line into one MultiFileDataStore before any window
 * opens, then builds two table models from it and shows them on the Swing event thread. Each file,
 * or each STDF entry inside one, gets its own reader and StdfDataStore, wired as StdfReader
 * expects, and any parse error ends the program. The Options menu toggles highlighting of failing
 * results as a transient option, so the choice lasts for this run only.
 */
package spry.ui;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.function.Predicate;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import spry.input.DataFile;
import spry.input.DataFileIterator;
import spry.model.BasicSummary;
import spry.model.MultiFileDataStore;
import spry.model.part.PartFilter;
import spry.model.tables.MultipleTestResultByTestTableModel;
import spry.reader.stdf.StdfDataStore;
import spry.reader.stdf.StdfReader;
import spry.ui.pro.TestResultByTestTableModel;
import spry.ui.util.SafeJTable;
import spry.util.NewOptionsManager;
import spry.util.Pair;

/**
 * The desktop program: the STDF files named on the command line in the tabs "Results by Test" and
 * "Multiple Results by Test".
 */
public class QuickEditApp {
	private static final String HIGHLIGHT = "Highlight Failing Results";
	private static QuickEditApp instance;
	private final View currentView = new View();

	/**
	 * The filters of what the tables show.
	 */
	public static class View {
		/**
		 * Both filters are read from the options once, when the View is made, so later option
		 * changes do not alter them.
		 */
		private final PartFilter partFilter = PartFilter.getPartFilterFromOptions();
		/**
		 * Null means no test filter. With the option on, only summaries with at least one failure
		 * pass.
		 */
		private final Predicate<BasicSummary<?>> testFilter = NewOptionsManager.getInstance()
				.optionIsTrue("Show Only Failing Tests") ? summary -> summary.getFailCount() > 0 : null;

		public PartFilter getPartFilter() {
			return partFilter;
		}

		public Predicate<BasicSummary<?>> getTestFilter() {
			return testFilter;
		}
	}

	/**
	 * The running program; null before main made it.
	 */
	public static QuickEditApp getInstance() {
		return instance;
	}

	public View getCurrentView() {
		return currentView;
	}

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.out.println("Usage: QuickEditApp <stdf-file>...");
			System.exit(1);
		}
		MultiFileDataStore store = new MultiFileDataStore();
		for (String name : args) {
			File file = new File(name);
			if (!file.isFile()) {
				System.err.println("No such file: " + name);
				System.exit(1);
			}
			load(file, store);
		}
		// Set only after all files load, so getInstance returns null while loading runs.
		instance = new QuickEditApp();
		TableModel byTest = new TestResultByTestTableModel(store);
		TableModel multiple = new MultipleTestResultByTestTableModel(store);
		// The models are built here on the main thread; only the window work moves to the event
		// thread.
		SwingUtilities.invokeLater(() -> show(byTest, multiple));
	}

	private static void load(File file, MultiFileDataStore store) throws IOException {
		try (DataFileIterator inputs = new DataFileIterator(new DataFile(file))) {
			while (inputs.hasNext()) {
				Pair<DataFile, InputStream> input = inputs.next();
				StdfDataStore fileStore = new StdfDataStore(input.first());
				StdfReader reader = new StdfReader();
				// Both listeners are set before readFile, because records are handed on as they
				// are read and are not kept.
				reader.setUser(fileStore.getStdfUser());
				reader.addRecordUser(fileStore.getRecordUser());
				try (InputStream in = input.second()) {
					reader.readFile(in, input.first());
				}
				// A cut or malformed record makes main fail. Stores of earlier entries are already
				// added, but no window opens.
				if (!reader.getParseErrors().getErrors().isEmpty())
					throw new IOException("STDF parse errors: " + reader.getParseErrors().getErrors());
				store.addDataStore(fileStore);
			}
		}
	}

	private static void show(TableModel byTest, TableModel multiple) {
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab("Results by Test", new JScrollPane(table(byTest)));
		tabs.addTab("Multiple Results by Test", new JScrollPane(table(multiple)));
		NewOptionsManager om = NewOptionsManager.getInstance();
		JCheckBoxMenuItem highlight = new JCheckBoxMenuItem(HIGHLIGHT, om.optionIsTrue(HIGHLIGHT));
		// The transient option overrides the options file and notifies its listeners.
		highlight.addActionListener(e -> {
			if (highlight.isSelected())
				om.setTransientOption(HIGHLIGHT);
			else
				om.unsetTransientOption(HIGHLIGHT);
		});
		JMenu options = new JMenu("Options");
		options.add(highlight);
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(options);
		JFrame frame = new JFrame("QuickEdit");
		frame.setJMenuBar(menuBar);
		frame.add(tabs);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(1000, 700);
		frame.setVisible(true);
	}

	private static JTable table(TableModel model) {
		JTable table = new SafeJTable(model);
		// With auto-resize off, columns keep their widths and the scroll pane scrolls sideways.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		return table;
	}
}
