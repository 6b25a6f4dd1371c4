/*
 * Fills its scales and formats once through setDefaults, and turns results and limits into display
 * text, scaling and formatting only as far as the display options allow.
 */
package spry.model.test;

import java.util.Map;

import spry.model.Test;
import spry.util.NewOptionsManager;

/**
 * A test with a value result: its scales and C format strings come from the PTR or MPR.
 */
public class ParametricTest extends Test {
	/**
	 * Maps a scale exponent to a unit prefix: a resScal of 3 with unit "A" shows as "mA", and an
	 * unknown scale adds no prefix.
	 */
	private static final Map<Integer, String> UNIT_PREFIXES = Map.of(15, "f", 12, "p", 9, "n", 6, "u", 3, "m",
			2, "%", -3, "K", -6, "M", -9, "G", -12, "T");
	private Integer resScal;
	private Integer llmScal;
	private Integer hlmScal;
	private String resFmt;
	private String llmFmt;
	private String hlmFmt;

	public ParametricTest(long number) {
		super(number);
	}

	/**
	 * Sets each scale and format that is still unset; null or "" gives none.
	 */
	public void setDefaults(Integer resScal, Integer llmScal, Integer hlmScal, String resFmt, String llmFmt, String hlmFmt) {
		// As a result, the first record that carries a scale or format fixes it for every later
		// result.
		this.resScal = this.resScal != null ? this.resScal : resScal;
		this.llmScal = this.llmScal != null ? this.llmScal : llmScal;
		this.hlmScal = this.hlmScal != null ? this.hlmScal : hlmScal;
		this.resFmt = this.resFmt != null || resFmt.isEmpty() ? this.resFmt : resFmt;
		this.llmFmt = this.llmFmt != null || llmFmt.isEmpty() ? this.llmFmt : llmFmt;
		this.hlmFmt = this.hlmFmt != null || hlmFmt.isEmpty() ? this.hlmFmt : hlmFmt;
	}

	public String scaleUnit() {
		return (resScal == null ? "" : UNIT_PREFIXES.getOrDefault(resScal, "")) + getUnit();
	}

	/**
	 * With scaleByOptions, the limit as the display options say; "" for no limit.
	 */
	public String formatLowLimit(boolean scaleByOptions) {
		return getLowLimit() == null ? "" : format(getLowLimit(), llmScal, llmFmt, scaleByOptions);
	}

	public String formatHighLimit(boolean scaleByOptions) {
		return getHighLimit() == null ? "" : format(getHighLimit(), hlmScal, hlmFmt, scaleByOptions);
	}

	/**
	 * Results always follow the options, while limits may ask for the raw value instead.
	 */
	public String formatResult(float result) {
		return format(result, resScal, resFmt, true);
	}

	/**
	 * Gives raw text unless scaling is asked for and one of the two options is on.
	 */
	private static String format(float value, Integer scale, String cFormat, boolean scaleByOptions) {
		NewOptionsManager om = NewOptionsManager.getInstance();
		boolean useFormat = om.optionIsTrue("Display Scaled Test Results Using Format String");
		if (!scaleByOptions || !useFormat && !om.optionIsTrue("Display Scaled Test Results"))
			return String.valueOf(value);
		// The value times ten to the power of the scale, with a null scale counting as 0: 0.0015
		// at scale 3 gives about 1.5.
		double scaled = value * Math.pow(10, scale == null ? 0 : scale);
		// The trimmed format receives the double, so "%.2f " turns 1.5 into "1.50".
		if (useFormat && cFormat != null)
			return String.format(cFormat.trim(), scaled);
		return String.valueOf((float) scaled);
	}
}
