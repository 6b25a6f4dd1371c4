/*
 * Holds two values together, such as the file and stream that QuickEditApp gets for each input.
 */
package spry.util;

public record Pair<A, B>(A first, B second) {
}
