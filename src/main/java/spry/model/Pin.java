package spry.model;

/**
 * A pin of a PMR record: its index and names.
 */
public record Pin(int index, String channelName, String physicalName, String logicalName) {
}
