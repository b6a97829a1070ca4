package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Times begin/end pairs per category and label and keeps their count and total duration.
 */
public class Trace {

	public enum Category {
		CORE, CORE_TASK_RESULT
	}

	/**
	 * Keyed by category and label joined with a space; LinkedHashMap keeps first-seen order.
	 */
	private static final Map<String, Long> started = new LinkedHashMap<String, Long>();
	private static final Map<String, long[]> totals = new LinkedHashMap<String, long[]>();

	public static synchronized void begin(Category category, Object label) {
		// A second begin before end restarts the timing, and the first start is lost.
		started.put(category + " " + label, System.nanoTime());
	}

	public static synchronized void end(Category category, Object label) {
		String key = category + " " + label;
		// An end with no begin is ignored.
		Long start = started.remove(key);
		if (start != null) {
			long[] total = totals.get(key);
			if (total == null) {
				total = new long[2];
				totals.put(key, total);
			}
			total[0]++;
			total[1] += System.nanoTime() - start;
		}
	}

	/** One line per traced label: its count and total time in milliseconds. */
	public static synchronized String getStatistics() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, long[]> entry : totals.entrySet()) {
			sb.append(entry.getKey()).append(": ").append(entry.getValue()[0]).append("x ")
					.append(entry.getValue()[1] / 1000000L).append(" ms\n");
		}
		return sb.toString();
	}
}
