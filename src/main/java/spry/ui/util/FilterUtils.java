/*
 * Finds the part and test filters of the view currently shown in the application and applies the
 * part filter to a data store's parts. Without a display, without a current view, or when the
 * application classes cannot load, the part filter comes from the options and the test filter is
 * null.
 */
package spry.ui.util;

import java.awt.GraphicsEnvironment;
import java.util.function.Consumer;
import java.util.function.Predicate;

import spry.model.BasicSummary;
import spry.model.DataStore;
import spry.model.part.PartFilter;
import spry.model.part.PartInsertion;
import spry.ui.QuickEditApp;

public class FilterUtils {
	public static PartFilter getCurrentViewPartFilter() {
		if (GraphicsEnvironment.isHeadless())
			return PartFilter.getPartFilterFromOptions();

		boolean setFilter = false;
		PartFilter partFilter = null;
		
		// A NoClassDefFoundError here is swallowed and setFilter stays false, so the options
		// filter is used; a view that returns a null filter yields null.
		try {
			if (QuickEditApp.getInstance()!=null && QuickEditApp.getInstance().getCurrentView()!=null) {
				partFilter = QuickEditApp.getInstance().getCurrentView().getPartFilter();
				setFilter = true;
			}
		} catch (NoClassDefFoundError e) {
		}
		if (!setFilter)
			partFilter = PartFilter.getPartFilterFromOptions();
		return partFilter;
	}

	public static void filterParts(DataStore ds, Consumer<PartInsertion> piFunc) {
		PartFilter partFilter = getCurrentViewPartFilter();
		Iterable<PartInsertion> parts = null;
		if (ds != null && ds.getPartResultHolder()!=null)
			parts = ds.getPartResultHolder().getParts();
		
		if (parts != null) {
			for (PartInsertion value:parts) {
				// A null filter lets every part through; with no store or no part holder nothing
				// is passed to piFunc.
				if (partFilter != null && !partFilter.test(value))
					continue;
				piFunc.accept(value);
			}
		}
	}
	
	public static Predicate<BasicSummary<?>> getCurrentViewTestFilter() {
		if (GraphicsEnvironment.isHeadless())
			return null;

		Predicate<BasicSummary<?>> testFilter = null;
		
		try {// to get the current test filter
			if (QuickEditApp.getInstance()!=null && QuickEditApp.getInstance().getCurrentView()!=null)
				testFilter = QuickEditApp.getInstance().getCurrentView().getTestFilter();
		} catch (NoClassDefFoundError e) {	}
		
		return testFilter;
	}

	
}
