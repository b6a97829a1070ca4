package unnamed;

/**
 * The wall-clock time.
 */
public class Clock {

	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}
}
