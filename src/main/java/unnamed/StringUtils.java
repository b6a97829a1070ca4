package unnamed;

import java.util.Locale;

/**
 * String helpers.
 */
public class StringUtils {

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isEmpty(CharSequence s) {
		return s == null || s.length() == 0;
	}

	/** Lower case independent of the user's locale. */
	public static String toLowerCase(String s) {
		// Locale.US keeps "I" as "i" even under a Turkish default locale.
		return s.toLowerCase(Locale.US);
	}

	/** The form a key is stored and looked up under. */
	public static String normalizeKey(String key) {
		return key.trim().toLowerCase(Locale.US);
	}

	/** Without leading and trailing white space and line ends. */
	public static String normalize(String s) {
		// trim drops every char up to U+0020 from both ends: spaces, tabs and line ends alike.
		return s.trim();
	}

	/** True when the text holds only decimal digits. */
	public static boolean isDecimal(String s) {
		if (isNullOrEmpty(s)) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			// ASCII 0 to 9 only; signs, points and other scripts' digits fail.
			if (s.charAt(i) < '0' || s.charAt(i) > '9') {
				return false;
			}
		}
		return true;
	}

	/** True when the text is an int. */
	public static boolean isNumber(String s) {
		try {
			// A sign is allowed and the number must fit an int: "-12" is true, "99999999999"
			// false. null throws NumberFormatException, so it gives false.
			Integer.parseInt(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static String escapeXml(String s) {
		if (s == null) {
			// null becomes the empty string.
			return "";
		}
		// & goes first, so the entities added after it are not escaped twice.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	public static String unescapeXml(String s) {
		// &amp; goes last, so "&amp;lt;" becomes "&lt;" and not "<".
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}

	public static String format(String format, Object... args) {
		return format(true, format, args);
	}

	/** Formats in the invariant locale, or in the user's when invariant is false. */
	public static String format(boolean invariant, String format, Object... args) {
		return String.format(invariant ? Locale.US : Locale.getDefault(), format, args);
	}
}
