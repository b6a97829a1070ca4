package unnamed;

/**
 * The current wall-clock time in milliseconds.
 */
public class Clock {

	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}
}
