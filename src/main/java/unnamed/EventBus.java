package unnamed;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers each posted event to every handler added to it, and each RDM message to the handler
 * that the RdmDispatcher holds for its command.
 */
public class EventBus {

	/**
	 * Copy-on-write, so a handler added during post() does not disturb that loop; it hears only
	 * later posts.
	 */
	private final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();
	/**
	 * Counts by the handler class's simple name, sorted by name; handlers of the same class share
	 * one count.
	 */
	private final Map<String, Integer> delivered = new TreeMap<String, Integer>();

	public <T extends EventHandler> T addHandler(T handler) {
		handlers.add(handler);
		return handler;
	}

	public void post(EventMessage message) {
		for (EventHandler handler : handlers) {
			handler.handleEvent(message);
			count(handler);
		}
	}

	public void sendRdmMessage(RdmClient client, RdmMessage message) {
		Object handler = ServiceLocator.get(RdmDispatcher.class).dispatch(client, message);
		// A null return from the dispatcher is not counted.
		if (handler != null) {
			count(handler);
		}
	}

	/**
	 * Synchronized with getStatistics, so the report never reads a count while it is being
	 * written.
	 */
	private synchronized void count(Object handler) {
		String name = handler.getClass().getSimpleName();
		Integer n = delivered.get(name);
		delivered.put(name, n == null ? 1 : n + 1);
	}

	/** The number of handlers, and how many events and messages each of them received. */
	public synchronized String getStatistics() {
		StringBuilder sb = new StringBuilder("EventBus: ").append(handlers.size()).append(" handlers\n");
		for (Map.Entry<String, Integer> entry : delivered.entrySet()) {
			sb.append(entry.getKey()).append(": ").append(entry.getValue()).append("\n");
		}
		return sb.toString();
	}
}
