/*
 * StdfDataStore implements this with a lambda and builds lots, pins and parts through it.
 */
package spry.reader.stdf;

import spry.input.DataRecord;

/**
 * Takes each record first, before the record users.
 */
public interface StdfUser {
	public void process(DataRecord record);
}
