package unnamed;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the state of the app's components by id: which have been started and how often each was
 * told to update itself.
 */
public class ComponentManager {

	/**
	 * Ids are never removed, and starting an id twice changes nothing.
	 */
	private final Set<Integer> started = new HashSet<Integer>();
	private final Map<Integer, Integer> updates = new HashMap<Integer, Integer>();

	public synchronized void start(int id) {
		started.add(id);
	}

	public synchronized void update(int id) {
		Integer count = updates.get(id);
		updates.put(id, count == null ? 1 : count + 1);
	}

	public synchronized boolean isStarted(int id) {
		return started.contains(id);
	}

	/**
	 * An id that was never updated counts 0; start does not count as an update.
	 */
	public synchronized int getUpdateCount(int id) {
		Integer count = updates.get(id);
		return count == null ? 0 : count;
	}
}
