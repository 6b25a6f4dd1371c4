/*
 * Holds a list of lot insertions and saves them over JDBC, with one connection per save; the
 * connection and the schema stream are closed when the save ends.
 */
package spry.model.tables;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import spry.input.DataFile;
import spry.model.LotInsertion;
import spry.util.NewOptionsManager;

/**
 * Saves lot insertions to the database of the "Database URL" option.
 */
public class LotInsertionTableModel {
	private static final String DEFAULT_DATABASE_URL = "jdbc:h2:~/.spry/spry";
	private List<LotInsertion> lotInsertions = new ArrayList<>();

	public void setLotInsertionList(List<LotInsertion> lotInsertions) {
		this.lotInsertions = lotInsertions;
	}

	/**
	 * Writes a row per lot insertion, keyed by its file name, lot id and start time; makes the table
	 * when missing.
	 */
	public void saveToDb() {
		// Any non-string option falls back to the default URL, while the error message shows the
		// option value as it is.
		Object url = NewOptionsManager.getInstance().getOption("Database URL");
		try (InputStream schema = getClass().getResourceAsStream("lot_insertion.sql");
				Connection connection = DriverManager.getConnection(url instanceof String ? (String) url : DEFAULT_DATABASE_URL)) {
			// Because the script runs before every save, it must also succeed when the table
			// already exists.
			connection.createStatement().execute(new String(schema.readAllBytes(), StandardCharsets.UTF_8));
			// Without a column list, the five values fill the table's columns in declared order,
			// so the script must declare them in this order.
			PreparedStatement merge = connection.prepareStatement(
					"MERGE INTO LOT_INSERTION KEY (FILE_NAME, LOT_ID, START_TIME) VALUES (?, ?, ?, ?, ?)");
			for (LotInsertion li : lotInsertions) {
				// The file is the first one of the store that read the insertion, which for merged
				// data is its sub-store.
				DataFile file = li.getDataStore().getDataFile(0);
				merge.setString(1, file.getName());
				merge.setString(2, li.getLotId());
				merge.setTimestamp(3, new Timestamp(li.getStartTime().getTime()));
				merge.setString(4, li.getUserComment());
				merge.setString(5, file.getDescription());
				merge.executeUpdate();
			}
		} catch (SQLException | IOException e) {
			throw new IllegalStateException("Cannot save lot insertions to " + url, e);
		}
	}
}
