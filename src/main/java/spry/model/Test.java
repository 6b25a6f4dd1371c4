/*
 * A test known by its fixed number, with a name, unit, optional limits and a pin map; copy makes
 * renamed clones that keep the number.
 */
package spry.model;

import java.util.Collections;
import java.util.Map;

public class Test implements Cloneable {
	private final long number;
	private String name;
	private String unit;
	private Float lowLimit;
	private Float highLimit;
	/**
	 * Empty by default; MultipleParametricTest sets its own map.
	 */
	protected Map<Integer, Pin> pinMap = Collections.emptyMap();

	public Test(long number) {
		this.number = number;
	}

	/**
	 * A copy of this test under another name.
	 */
	public Test copy(String name) {
		try {
			// The clone is shallow: it shares the pin map and keeps the number and limits. Because
			// parts look up results by number, a copy finds the same results as the original.
			Test copy = (Test) clone();
			copy.name = name;
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public long getNumber() {
		return number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public Float getLowLimit() {
		return lowLimit;
	}

	public void setLowLimit(Float lowLimit) {
		this.lowLimit = lowLimit;
	}

	public Float getHighLimit() {
		return highLimit;
	}

	public void setHighLimit(Float highLimit) {
		this.highLimit = highLimit;
	}

	public Map<Integer, Pin> getPinMap() {
		return pinMap;
	}
}
