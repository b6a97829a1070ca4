package unnamed;

import android.content.ContentValues;
import android.provider.CallLog;

import java.util.LinkedList;

/**
 * The phone's call log, through CallLogHelper.
 */
public class CallLogProvider extends LogProvider {

	/**
	 * The single instance, created when the class loads.
	 */
	private static final CallLogProvider instance = new CallLogProvider();

	private CallLogProvider() {
	}

	public static CallLogProvider getInstance() {
		return instance;
	}

	@Override
	public boolean addEntry(HistoryItem entry) {
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NUMBER, entry.getAddress());
		// Every direction except OUT is logged as an incoming call.
		values.put(CallLog.Calls.TYPE, entry.getDirection() == HistoryItem.CallDirection.OUT
				? CallLog.Calls.OUTGOING_TYPE : CallLog.Calls.INCOMING_TYPE);
		values.put(CallLog.Calls.CACHED_NAME, entry.getName());
		values.put(CallLog.Calls.DATE, entry.getTime());
		// Reports false when the resolver's insert returns null, meaning no row was added.
		return getResolver().insert(CallLog.Calls.CONTENT_URI, values) != null;
	}

	/** The helper deletes the newest call of the entry's number at or after its time. */
	@Override
	public boolean deleteEntry(HistoryItem entry) {
		// The address and time together identify the call, so the entry's time must match the
		// logged call.
		return CallLogHelper.deleteCallLogEntry(entry.getAddress(), entry.getTime());
	}

	@Override
	public void deleteAll() {
		CallLogHelper.deleteAllCallLogs();
	}

	@Override
	public LinkedList<HistoryItem> getEntries() {
		return CallLogHelper.getRecentCalls(ALL_HOURS, -1, false);
	}
}
