/*
 * Formats dates, times and pin names for display.
 */
package spry.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import spry.model.Pin;

public class StringUtils {
	public static String makeDate(Date date) {
		return format("yyyy-MM-dd", date);
	}

	public static String makeTime(Date date) {
		return format("HH:mm:ss", date);
	}

	private static String format(String pattern, Date date) {
		// A new format is made for each call because SimpleDateFormat is not thread-safe. The UTC
		// option is read each time, so toggling it affects the next call.
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		if (NewOptionsManager.getInstance().optionIsTrue("Use UTC Instead of Local Time"))
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(date);
	}

	/**
	 * The logical name, else the channel name, else the physical name.
	 */
	public static String formatPinName(Pin pin) {
		if (pin == null)
			return "";
		if (!pin.logicalName().isEmpty())
			return pin.logicalName();
		return pin.channelName().isEmpty() ? pin.physicalName() : pin.channelName();
	}
}
