/*
 * Told of each transient option set, with its name and Boolean value, even when the value is
 * unchanged.
 */
package spry.util;

@FunctionalInterface
public interface NewOptionChangeListener {
	public void optionChanged(String option, Object value);
}
