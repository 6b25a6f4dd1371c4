/*
 * A JTable that paints failing result cells dark red when its model can report them and the
 * "Highlight Failing Results" option is on, and that clamps column hits past the last column to
 * it. An option listener, registered only while the table is displayable, repaints the table when
 * that option changes.
 */
package spry.ui.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import spry.model.tables.FailingResultTableModel;
import spry.util.NewOptionChangeListener;
import spry.util.NewOptionsManager;

public class SafeJTable extends JTable {
	private static final long serialVersionUID = 1L;
	private static final Color FAILING_RESULT_COLOR = new Color(139, 0, 0);

	private final NewOptionChangeListener highlightListener = (option, value) -> {
		if ("Highlight Failing Results".equals(option) && getModel() instanceof FailingResultTableModel)
			SwingUtilities.invokeLater(this::repaint);
	};

	public SafeJTable() {
		super();
	}

	public SafeJTable(TableModel model) {
		super(model);
	}
	
	@Override
	public void addNotify() {
		super.addNotify();
		// Paired with removeNotify, so a table taken off screen no longer receives option changes.
		NewOptionsManager.getInstance().addListener(highlightListener);
	}

	@Override
	public void removeNotify() {
		NewOptionsManager.getInstance().removeListener(highlightListener);
		super.removeNotify();
	}

	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		Component component = super.prepareRenderer(renderer, row, column);
		if (getModel() instanceof FailingResultTableModel) {
			boolean selected = isCellSelected(row, column);
			// The foreground is reset on each call because a renderer component is reused across
			// cells, so red from a failing cell would otherwise carry over; selected cells keep
			// the selection color and are never highlighted.
			component.setForeground(selected ? getSelectionForeground() : getForeground());
			if (!selected
					&& NewOptionsManager.getInstance().optionIsTrue("Highlight Failing Results")
					&& ((FailingResultTableModel)getModel()).isFailingResultCell(convertRowIndexToModel(row), convertColumnIndexToModel(column)))
				component.setForeground(FAILING_RESULT_COLOR);
		}
		return component;
	}

	@Override
	public int columnAtPoint(Point point) {
		int column = super.columnAtPoint(point);
		int columnCount = getColumnModel().getColumnCount();
		// With no columns there is nothing to hit. A point past the end, which the table reports as
		// -1, is clamped to the last column.
		if (columnCount == 0)
			return -1;
		if (column >= columnCount || column < 0 && point.x >= 0)
			return columnCount - 1;
		return column;
	}
}
