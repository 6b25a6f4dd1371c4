/*
 * Receives each record a reader passes on, with its offset, then finish.
 */
package spry.input;

public interface RecordUser {
	public void processRecord(DataRecord record, long offset);

	public void finish();
}
