package com.quanorix.ems2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.CallLogClient;
import unnamed.HistoryItem;
import unnamed.LogClient;
import unnamed.LogClients;
import unnamed.SmsLogClient;

@RunWith(RobolectricTestRunner.class)
public class LogClientTest {

	private final List<ContentProvider> stores = new ArrayList<ContentProvider>();
	private final List<String> answers = new ArrayList<String>();
	/**
	 * One timestamp per test, so every entry date is an offset from it and the newest-first order
	 * in the expected answers follows from those offsets.
	 */
	private final long now = System.currentTimeMillis();

	/**
	 * Each answer is recorded as "OPERATION result", with list results rendered by describe; the
	 * cast assumes any list result holds HistoryItems.
	 */
	@SuppressWarnings("unchecked")
	private final LogClient.Callback callback = (operation, result) -> answers.add(operation + " "
			+ (result instanceof List ? describe((List<HistoryItem>) result) : result));

	@Before
	public void phoneStores() {
		// Every authority the clients touch gets its own PhoneStore, including contacts.
		for (String authority : new String[]{"call_log", "sms", "mms", "com.android.contacts"}) {
			stores.add(Robolectric.setupContentProvider(StorageTest.PhoneStore.class, authority));
		}
	}

	@After
	public void closeStores() {
		// Each provider set up for a test is shut down after it.
		for (ContentProvider store : stores) {
			store.shutdown();
		}
	}

	private static HistoryItem entry(HistoryItem.EntryKind kind, HistoryItem.CallDirection direction, String number, long time) {
		HistoryItem item = new HistoryItem();
		item.setKind(kind);
		item.setDirection(direction);
		item.setAddress(number);
		item.setDate(time);
		// Only calls get no body; the expected message answers end in " text".
		item.setBody(kind == HistoryItem.EntryKind.CALL ? null : "text");
		return item;
	}

	private static String describe(List<HistoryItem> items) {
		StringBuilder text = new StringBuilder();
		for (HistoryItem item : items) {
			text.append(item.getKind()).append(' ').append(item.getDirection()).append(' ').append(item.getAddress())
					.append(item.getDetails() == null ? "" : " " + item.getDetails()).append(';');
		}
		return text.toString();
	}

	/** The answers so far, once there are this many; they come on the main looper from the app's task worker. */
	private List<String> await(int count) throws InterruptedException {
		// At most 500 rounds of 10 ms, about five seconds. Each round idles the main looper so
		// posted answers arrive. Whatever has come by then is returned, and the caller's assertion
		// fails on a short list.
		for (int i = 0; i < 500 && answers.size() < count; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return answers;
	}

	@Test
	public void callAndSmsLogClientsAddListCountAndDeleteEntries() throws InterruptedException {
		LogClients clients = new LogClients();
		CallLogClient calls = clients.getCallLogClient();
		HistoryItem first = entry(HistoryItem.EntryKind.CALL, HistoryItem.CallDirection.IN, "+421900111", now - 2000);
		calls.addEntry(first, callback);
		calls.addEntry(entry(HistoryItem.EntryKind.CALL, HistoryItem.CallDirection.OUT, "+421900222", now - 1000), callback);
		calls.getAll(callback);
		calls.deleteEntries(new LinkedList<HistoryItem>(Arrays.asList(first)), callback);
		calls.getCount(callback);
		// Answers come in request order. GET_ALL lists newest first, so the OUT call at now - 1000
		// precedes the IN call at now - 2000.
		assertEquals(Arrays.asList("LOG_ADD null", "LOG_ADD null", "LOG_GET_ALL CALL OUT +421900222;CALL IN +421900111;",
				"LOG_DELETE null", "LOG_GET_COUNT 1"), await(5));
		// The client's cached entries already lack the deleted call.
		assertEquals("CALL OUT +421900222;", describe(calls.getEntries()));
		calls.deleteAll(callback);
		calls.getCount(callback);
		// await returns every answer so far; only the two new ones are checked.
		assertEquals(Arrays.asList("LOG_DELETE_ALL null", "LOG_GET_COUNT 0"), await(7).subList(5, 7));

		SmsLogClient messages = clients.getSmsLogClient();
		HistoryItem sms = entry(HistoryItem.EntryKind.SMS, HistoryItem.CallDirection.OUT, "+421900333", now);
		messages.addEntry(sms, callback);
		messages.getAll(callback);
		messages.deleteEntries(new LinkedList<HistoryItem>(Arrays.asList(sms)), callback);
		messages.getCount(callback);
		assertEquals(Arrays.asList("LOG_ADD null", "LOG_GET_ALL SMS OUT +421900333 text;", "LOG_DELETE null",
				"LOG_GET_COUNT 0"), await(11).subList(7, 11));
	}

	@Test
	public void requestsThatFailOrHaveNoCallbackAnswerNothingAndTheNextIsServed() throws InterruptedException {
		CallLogClient calls = new LogClients().getCallLogClient();
		// Deleting an entry that is not in the log gives no answer, and the add has no callback.
		// Only the count answers, and its 1 shows the add still happened.
		calls.deleteEntries(new LinkedList<HistoryItem>(Arrays.asList(
				entry(HistoryItem.EntryKind.CALL, HistoryItem.CallDirection.IN, "+421900111", now))), callback);
		calls.addEntry(entry(HistoryItem.EntryKind.CALL, HistoryItem.CallDirection.IN, "+421900111", now), null);
		calls.getCount(callback);
		assertEquals(Arrays.asList("LOG_GET_COUNT 1"), await(1));
	}

	@Test
	public void smsLogListsMmsAmongSmsNewestFirstAndDeletesAnMmsByItsTime() throws InterruptedException {
		ContentValues mms = new ContentValues();
		mms.put("_id", 7);
		// MMS dates are stored in seconds. now - 1000 ms becomes (now - 1000) / 1000, which sorts
		// it between the two messages.
		mms.put("date", (now - 1000) / 1000);
		mms.put("m_type", 132);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://mms"), mms);
		SmsLogClient messages = new LogClients().getSmsLogClient();
		messages.addEntry(entry(HistoryItem.EntryKind.SMS, HistoryItem.CallDirection.IN, "+421900111", now - 5000), callback);
		messages.addEntry(entry(HistoryItem.EntryKind.SMS, HistoryItem.CallDirection.IN, "+421900222", now), callback);
		// Both adds must finish before the cached entries are read.
		await(2);
		LinkedList<HistoryItem> all = messages.getEntries();
		assertEquals("SMS IN +421900222 text;MMS IN null;SMS IN +421900111 text;", describe(all));
		// Index 1 is the MMS; per the test name it is deleted by its time.
		messages.deleteEntries(new LinkedList<HistoryItem>(all.subList(1, 2)), callback);
		messages.getAll(callback);
		// Answers 0 and 1 are the adds, 2 the delete and 3 the listing.
		assertEquals("LOG_GET_ALL SMS IN +421900222 text;SMS IN +421900111 text;", await(4).get(3));
	}
}
