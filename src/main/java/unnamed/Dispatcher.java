package unnamed;

import java.util.LinkedList;

/**
 * A log client's task: runs each CommandRequest against the client's LogProvider, on the task worker.
 */
public class Dispatcher extends PredicateTask<CommandRequest> {

	private final LogProvider provider;

	public Dispatcher(LogProvider provider) {
		this.provider = provider;
	}

	public LinkedList<HistoryItem> getEntries() {
		return provider.getEntries();
	}

	/**
	 * False, so the request never reaches its callback, when the provider could not do it or the
	 * code is not a log code.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected boolean handle(CommandRequest request) {
		switch (request.getCmdCode()) {
			case LOG_ADD:
				// The data must be a HistoryItem, or the cast throws.
				return provider.addEntry((HistoryItem) request.getData());
			case LOG_DELETE:
				// An unchecked cast, so a list of the wrong element type fails only when the
				// provider uses it.
				return provider.deleteEntries((LinkedList<HistoryItem>) request.getData());
			case LOG_DELETE_ALL:
				// deleteAll gives nothing to check, so the result is always true.
				provider.deleteAll();
				return true;
			case LOG_GET_ALL:
				request.setResult(provider.getEntries());
				return true;
			case LOG_GET_COUNT:
				request.setResult(provider.getCount());
				return true;
			default:
				return false;
		}
	}
}
