package unnamed;

/**
 * The current time.
 */
public class Clock {

	/** Milliseconds since the epoch. */
	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	/** The same as currentTimeMillis. */
	public static long now() {
		return currentTimeMillis();
	}
}
