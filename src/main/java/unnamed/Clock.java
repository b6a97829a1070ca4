package unnamed;

/**
 * The current wall-clock time in milliseconds, under the names its callers use.
 */
public class Clock {

	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	public static long currentTime() {
		return currentTimeMillis();
	}

	public static long now() {
		return currentTimeMillis();
	}
}
