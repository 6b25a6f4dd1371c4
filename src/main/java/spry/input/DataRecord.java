package spry.input;

/**
 * A record that a reader hands on to its users.
 */
public interface DataRecord {
}
