/*
 * A checked exception that a table model's constructor throws for a null store.
 */
package spry.model;

public class NullDataStoreException extends Exception {
	private static final long serialVersionUID = 1L;

	public NullDataStoreException() {
		super("No data store given");
	}
}
