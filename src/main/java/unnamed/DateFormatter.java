package unnamed;

import java.text.DateFormat;
import java.util.Date;

/**
 * Formats a time in milliseconds as a date, a time, or both, in the device's locale.
 */
public class DateFormatter {

	public static String formatDate(long millis) {
		// A new formatter is made on every call, so calls from several threads share none.
		return DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(millis));
	}

	public static String formatTime(long millis) {
		return DateFormat.getTimeInstance(DateFormat.MEDIUM).format(new Date(millis));
	}

	public static String format(long millis) {
		return formatDate(millis) + " " + formatTime(millis);
	}
}
