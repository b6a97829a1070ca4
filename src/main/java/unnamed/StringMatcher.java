package unnamed;

/**
 * Matches names against patterns.
 */
public class StringMatcher {

	/** True when the value matches the pattern, where each * stands for any run of characters. */
	public static boolean matches(String pattern, String value) {
		return value != null && value.matches(("\\Q" + pattern + "\\E").replace("*", "\\E.*\\Q"));
	}
}
