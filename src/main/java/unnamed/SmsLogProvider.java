package unnamed;

import android.content.ContentValues;
import android.net.Uri;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

/**
 * The phone's SMS and MMS messages, through SmsMmsHelper; an added entry is written as an SMS.
 */
public class SmsLogProvider extends LogProvider {

	private static final SmsLogProvider instance = new SmsLogProvider();

	private SmsLogProvider() {
	}

	public static SmsLogProvider getInstance() {
		return instance;
	}

	@Override
	public boolean addEntry(HistoryItem entry) {
		ContentValues values = new ContentValues();
		values.put("address", entry.getAddress());
		// the type codes SmsMmsHelper.loadSms reads: 1 received, 2 sent
		values.put("type", entry.getDirection() == HistoryItem.CallDirection.OUT ? 2 : 1);
		// Stored as given; deleteEntry finds an SMS by this same value.
		values.put("date", entry.getTime());
		values.put("body", entry.getDetails());
		// True only when the provider returned a row for the insert.
		return getResolver().insert(Uri.parse("content://sms"), values) != null;
	}

	/** An SMS is found by its address and time, an MMS by its time (kept in seconds). */
	@Override
	public boolean deleteEntry(HistoryItem entry) {
		if (entry.getKind() == HistoryItem.EntryKind.MMS) {
			// Milliseconds to seconds by integer division, so 5123 becomes 5.
			return getResolver().delete(Uri.parse("content://mms"), "date=?",
					new String[]{Long.toString(entry.getTime() / 1000L)}) > 0;
		}
		return getResolver().delete(Uri.parse("content://sms"), "address=? and date=?",
				new String[]{entry.getAddress(), Long.toString(entry.getTime())}) > 0;
	}

	@Override
	public void deleteAll() {
		SmsMmsHelper.deleteAllMessages();
	}

	@Override
	public LinkedList<HistoryItem> getEntries() {
		// SMS and MMS come as separate lists, so the merged list is sorted again.
		LinkedList<HistoryItem> items = SmsMmsHelper.loadSms(ALL_HOURS, -1, false);
		items.addAll(SmsMmsHelper.loadMms(ALL_HOURS, -1, false));
		Collections.sort(items, new Comparator<HistoryItem>() {
			@Override
			public int compare(HistoryItem a, HistoryItem b) {
				// Newest first: b is compared to a. Long.compare cannot overflow the way a
				// subtraction could.
				return Long.compare(b.getTime(), a.getTime());
			}
		});
		return items;
	}
}
