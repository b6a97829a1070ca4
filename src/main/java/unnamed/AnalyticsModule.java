package unnamed;

import com.quanorix.ems2.common.ModuleAddress;
import com.quanorix.ems2.core.module.modules.analytics.AnalyticsExceptionTracker;

import java.io.IOException;
import java.util.List;

/**
 * Keeps the events, pages, transactions and logged errors it is given, one line each, in a plain
 * local record (analytics.txt in the data directory); the analytics service is not rebuilt.
 */
public class AnalyticsModule extends BaseModule {

	/** Appends each message it is given to the record as "<kind> <value>". */
	static class Recorder extends AbstractTask {
		/**
		 * Indexed by message type: 0 event, 1 page, 2 exception, 3 transaction. Any other type
		 * throws.
		 */
		private static final String[] KINDS = {"event", "page", "exception", "transaction"};

		@Override public void execute(Object input) {
			ShortValueMessage message = (ShortValueMessage) input;
			try {
				// The payload is written through its toString, one line per message.
				FileUtils.appendToFile(StoragePaths.getDataDir() + "analytics.txt", KINDS[message.getType()] + " " + message.getPayload() + "\n");
			} catch (IOException e) {
				// A write that fails loses that line and nothing else.
				markFailed();
			}
		}
	}

	private final Recorder recorder = new Recorder();
	private String currentPage = "";

	/** The task that keeps the record. */
	public static Task getTarget(AnalyticsModule module) {
		return module.recorder;
	}

	@Override public ModuleAddress getAddress() {
		return ModuleAddress.ANALYTICS;
	}

	@Override protected void onInit() {
		super.onInit();
		// From here on, logged errors are recorded as "exception" lines.
		Logger.setAnalyticsTracker(new AnalyticsExceptionTracker(this));
	}

	@Override public void handleCommand(Channel sender, Command command) {
		Object argument = command.getArgument();
		switch (command.getCode()) {
		case ANALYTICS_TRACK_EVENT:
			record(0, argument);
			break;
		case ANALYTICS_TRACK_EVENTS:
			for (Object event : (List<?>) argument) {
				// Each event of the list becomes a line of its own, in list order.
				record(0, event);
			}
			break;
		case ANALYTICS_TRACK_PAGE:
			// Without a name the page shown last is tracked again.
			currentPage = argument != null ? (String) argument : currentPage;
			record(1, currentPage);
			break;
		case ANALYTICS_TRACK_TRANSACTION:
			record(3, argument);
			break;
		default:
			break;
		}
		// Runs for every command, including codes not handled here.
		super.handleCommand(sender, command);
	}

	private void record(int kind, Object value) {
		RequestDispatcher.executeWith(recorder, new ShortValueMessage((short) kind, value));
	}
}
