package spry.reader.stdf;

import spry.input.DataRecord;

/**
 * Ends a lot; none of its fields is read.
 */
class MRR implements DataRecord {
}
