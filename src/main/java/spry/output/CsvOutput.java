/*
 * Writes a TableModel as comma-separated text in UTF-8: one line of column names, then one line
 * per row, each ended by a newline. setOutputStream and then start must be called before
 * outputTabularData, because start wraps the stream in the writer that every write uses.
 */
package spry.output;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.function.IntFunction;

import javax.swing.table.TableModel;

/**
 * Writes tables as CSV: a header of the column names, then the rows.
 */
public class CsvOutput {
	private OutputStream out;
	private Writer writer;

	public void setOutputStream(OutputStream out) {
		this.out = out;
	}

	public void start() {
		writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
	}

	/**
	 * Flushes the output when done, and leaves it open.
	 */
	public void outputTabularData(TableModel model) throws IOException {
		writeRow(model.getColumnCount(), model::getColumnName);
		for (int row = 0; row < model.getRowCount(); row++) {
			int r = row;
			// r is a fixed copy of the loop counter, because a lambda can only capture a local
			// that never changes.
			writeRow(model.getColumnCount(), column -> model.getValueAt(r, column));
		}
		writer.flush();
	}

	private void writeRow(int columnCount, IntFunction<Object> cell) throws IOException {
		for (int column = 0; column < columnCount; column++) {
			if (column > 0)
				writer.write(',');
			Object value = cell.apply(column);
			String field = value == null ? "" : value.toString();
			// A field holding a comma, quote, CR or LF is quoted and its inner quotes are doubled,
			// so a"b,c is written as "a""b,c". A null value writes an empty field.
			if (field.contains(",") || field.contains("\"") || field.contains("\n") || field.contains("\r"))
				field = '"' + field.replace("\"", "\"\"") + '"';
			writer.write(field);
		}
		writer.write('\n');
	}
}
