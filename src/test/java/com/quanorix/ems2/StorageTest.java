package com.quanorix.ems2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Environment;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.internal.telephony.ISms;
import com.quanorix.ems2.common.CmdCode;
import com.quanorix.ems2.common.ModuleAddress;
import com.quanorix.ems2.core.EmsApplication;

import java.lang.reflect.Proxy;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelecomManager;

import unnamed.CallLogHelper;
import unnamed.CommandBus;
import unnamed.HistoryItem;
import unnamed.HistoryRequest;
import unnamed.HistoryRequestHandler;
import unnamed.InstalledApp;
import unnamed.InstalledAppsDatabase;
import unnamed.ItemSource;
import unnamed.ScanRequest;
import unnamed.ScanRequests;
import unnamed.ScanTarget;
import unnamed.ServiceLocator;
import unnamed.SmsBody;
import unnamed.SmsMmsHelper;
import unnamed.UserAction;
import unnamed.WebAccessType;
import unnamed.WebHistoryDatabase;
import unnamed.WebHistoryEntry;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

	/**
	 * The phone's call log, SMS/MMS store and contacts, in memory. A path "<id>/<table>" (MMS
	 * parts) or "<table>/<key>" (phone lookup) selects the rows whose parent is that id or key.
	 */
	public static class PhoneStore extends ContentProvider {
		private SQLiteDatabase db;

		@Override public boolean onCreate() {
			// A null path gives an in-memory database, so each provider starts empty and loses its
			// rows on shutdown.
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE calls(_id INTEGER PRIMARY KEY, number TEXT, type INTEGER, name TEXT, date INTEGER)");
			db.execSQL("CREATE TABLE sms(_id INTEGER PRIMARY KEY, address TEXT, type INTEGER, person TEXT, date INTEGER, body TEXT)");
			db.execSQL("CREATE TABLE mms(_id INTEGER PRIMARY KEY, date INTEGER, sub TEXT, m_type INTEGER, read INTEGER)");
			db.execSQL("CREATE TABLE addr(_id INTEGER PRIMARY KEY, parent TEXT, type TEXT, address TEXT, contact_id TEXT)");
			db.execSQL("CREATE TABLE part(_id INTEGER PRIMARY KEY, parent TEXT, ct TEXT, text TEXT)");
			db.execSQL("CREATE TABLE phone_lookup(_id INTEGER PRIMARY KEY, parent TEXT, display_name TEXT)");
			db.execSQL("CREATE TABLE contacts(_id INTEGER PRIMARY KEY, display_name TEXT)");
			db.execSQL("CREATE TABLE data(_id INTEGER PRIMARY KEY, contact_id TEXT, mimetype TEXT, data1 TEXT)");
			db.execSQL("CREATE TABLE groups_summary(_id INTEGER PRIMARY KEY, title TEXT, summ_count INTEGER, account_name TEXT)");
			return true;
		}

		/** Table, selection and arguments for the uri. */
		private Object[] target(Uri uri, String selection, String[] args) {
			List<String> path = uri.getPathSegments();
			// A single segment names the table; with no segment the authority names it.
			if (path.size() < 2) {
				return new Object[]{path.isEmpty() ? uri.getAuthority() : path.get(0), selection, args};
			}
			// A leading number is a parent id; otherwise the second segment is the parent key, as
			// in "phone_lookup/<number>".
			boolean byId = TextUtils.isDigitsOnly(path.get(0));
			List<String> all = new ArrayList<String>(Arrays.asList(path.get(byId ? 0 : 1)));
			// The parent argument goes first because its "?" comes first in the selection.
			all.addAll(Arrays.asList(args == null ? new String[0] : args));
			// The caller's selection is parenthesised so an OR inside it cannot widen the parent
			// filter.
			return new Object[]{path.get(byId ? 1 : 0), "parent = ?" + (selection == null ? "" : " AND (" + selection + ")"),
					all.toArray(new String[0])};
		}

		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			Object[] t = target(uri, selection, args);
			return db.query((String) t[0], projection, (String) t[1], (String[]) t[2], null, null, sort);
		}

		@Override public Uri insert(Uri uri, ContentValues values) {
			// Only the table is taken from the uri; rows that need a parent must carry the parent
			// column in their values.
			return ContentUris.withAppendedId(uri, db.insert((String) target(uri, null, null)[0], null, values));
		}

		@Override public int delete(Uri uri, String selection, String[] args) {
			Object[] t = target(uri, selection, args);
			return db.delete((String) t[0], (String) t[1], (String[]) t[2]);
		}

		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override public String getType(Uri uri) {
			return null;
		}

		@Override public void shutdown() {
			db.close();
		}
	}

	/** Records that the call was ended. */
	@Implements(TelecomManager.class)
	public static class CallEnder extends ShadowTelecomManager {
		/**
		 * Static so the test can read it after the call; it outlives a single test, so it is reset
		 * before use.
		 */
		static int ended;

		@Implementation @Override public boolean endCall() {
			ended++;
			return true;
		}
	}

	private final List<ContentProvider> stores = new ArrayList<ContentProvider>();
	private final EmsApplication app = (EmsApplication) RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = app.getContentResolver();
	/**
	 * Taken once so every row date in a test is relative to the same instant.
	 */
	private final long now = System.currentTimeMillis();

	@Before
	public void phoneStores() {
		// Each authority gets its own provider and database, so sms and mms rows never share
		// tables.
		for (String authority : new String[]{"call_log", "sms", "mms", "com.android.contacts"}) {
			stores.add(Robolectric.setupContentProvider(PhoneStore.class, authority));
		}
	}

	@After
	public void closeStores() {
		for (ContentProvider store : stores) {
			store.shutdown();
		}
	}

	/**
	 * Columns come as name, value pairs; every value is stored as text, and an odd count throws.
	 */
	private void add(String uri, Object... columns) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < columns.length; i += 2) {
			values.put((String) columns[i], String.valueOf(columns[i + 1]));
		}
		resolver.insert(Uri.parse(uri), values);
	}

	/**
	 * Renders each item as "KIND DIRECTION ADDRESS[ NAME];" so whole results compare as one
	 * string.
	 */
	private static String describe(List<HistoryItem> items) {
		StringBuilder text = new StringBuilder();
		for (HistoryItem item : items) {
			text.append(item.getKind()).append(' ').append(item.getDirection()).append(' ').append(item.getAddress())
					.append(item.getName() == null ? "" : " " + item.getName()).append(';');
		}
		return text.toString();
	}

	@Test
	public void installedAppsAreSavedUpdatedFoundAndListedByName() {
		InstalledAppsDatabase apps = InstalledAppsDatabase.create();
		assertTrue(apps.saveAll(Arrays.asList(new InstalledApp("Zeta", "/z.apk", "com.z", 1, 2),
				new InstalledApp("Alpha", "/a.apk", "com.a", 0, 3))));
		// a batch that fails part way ends its transaction, for saves and for updates
		try {
			apps.saveAll(Arrays.asList(new InstalledApp(null, "/n.apk", "com.n", 0, 0)));
			fail();
		} catch (SQLException expected) {
		}
		try {
			apps.updateAll(Arrays.asList(new InstalledApp(null, "/z.apk", "com.z", 0, 0)));
			fail();
		} catch (SQLException expected) {
		}
		// Both failures above must have ended their transaction.
		assertFalse(apps.getDatabase().inTransaction());
		// Same package as Alpha, so save replaces that row rather than adding one.
		InstalledApp renamed = new InstalledApp("Beta", "/b.apk", "com.a", 4, 5);
		renamed.setUnresolvedPermissionCategory(6);
		assertTrue(apps.save(renamed));
		// An update for a package that is not stored returns false.
		assertFalse(apps.updateAll(Arrays.asList(new InstalledApp("X", null, "com.x", 0, 0))));

		// A new instance reads back from storage; names come sorted, Beta before Zeta.
		InstalledAppsDatabase reopened = InstalledAppsDatabase.create();
		List<InstalledApp> all = reopened.getAllApps();
		assertEquals(2, all.size());
		assertEquals("Beta", all.get(0).getAppName());
		assertEquals("Zeta", all.get(1).getAppName());
		InstalledApp found = reopened.findByPackageName("com.a");
		assertEquals("/b.apk", found.getFileName());
		assertEquals(4, found.getFlags());
		assertEquals(5, found.getPermissionCategory());
		assertEquals(6, found.getUnresolvedPermissionCategory());
		assertNull(reopened.findByPackageName("com.x"));
	}

	private static Object history(HistoryRequestHandler handler, HistoryRequest.HistoryRequestType type, Object payload) {
		HistoryRequest request = new HistoryRequest(type, payload);
		TestTasks.run(handler, request);
		return request.getPayload();
	}

	private static WebHistoryEntry visit(WebHistoryEntry.Source source, String url, long time, WebAccessType type) {
		WebHistoryEntry entry = new WebHistoryEntry(source, url, time, type.ordinal());
		entry.setUserAction(UserAction.NONE);
		entry.setCategories("news");
		entry.setRule("rule 1");
		return entry;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void webHistoryThroughItsRequestHandler() {
		HistoryRequestHandler handler = new HistoryRequestHandler(WebHistoryDatabase.create());
		WebHistoryEntry phishing = visit(WebHistoryEntry.Source.ANTIPHISHING, "http://phish.example/", 300, WebAccessType.BLOCKED);
		history(handler, HistoryRequest.HistoryRequestType.ADD_HISTORY,
				visit(WebHistoryEntry.Source.WEB_FILTERING, "http://bad.example/", 100, WebAccessType.BLOCKED));
		history(handler, HistoryRequest.HistoryRequestType.ADD_HISTORY,
				visit(WebHistoryEntry.Source.WEB_FILTERING, "https://ok.example", 200, WebAccessType.ALLOWED));
		history(handler, HistoryRequest.HistoryRequestType.ADD_HISTORY, phishing);
		// The same entry is changed and sent again as an update.
		phishing.setUserAction(UserAction.PROCEED_ANYWAY);
		history(handler, HistoryRequest.HistoryRequestType.UPDATE_HISTORY_ITEM, phishing);

		List<WebHistoryEntry> web = (List<WebHistoryEntry>) history(handler, HistoryRequest.HistoryRequestType.GET_ALL_HISTORY, null);
		// Only the web filtering entries are listed here, newest first, and their URLs come back
		// without scheme or trailing slash.
		assertEquals(2, web.size());
		assertEquals("ok.example", web.get(0).getUrl());
		assertEquals("bad.example", web.get(1).getUrl());
		List<WebHistoryEntry> blocked = (List<WebHistoryEntry>) history(handler, HistoryRequest.HistoryRequestType.GET_BLOCKED_HISTORY, null);
		assertEquals(1, blocked.size());
		assertEquals(100, blocked.get(0).getTime());
		assertEquals("news", blocked.get(0).getCategories());
		assertEquals("rule 1", blocked.get(0).getRule());
		List<WebHistoryEntry> phished = (List<WebHistoryEntry>) history(handler, HistoryRequest.HistoryRequestType.GET_ANTIPHISHING_HISTORY, null);
		assertEquals(UserAction.PROCEED_ANYWAY, phished.get(0).getUserAction());

		// Deleting the listed entries leaves the antiphishing one in place.
		history(handler, HistoryRequest.HistoryRequestType.DELETE_HISTORY, new LinkedList<WebHistoryEntry>(web));
		assertTrue(((List<?>) history(handler, HistoryRequest.HistoryRequestType.GET_ALL_HISTORY, null)).isEmpty());
		assertEquals(1, ((List<?>) history(handler, HistoryRequest.HistoryRequestType.GET_ANTIPHISHING_HISTORY, null)).size());
	}

	@Test
	public void callLogIsReadIntoHistoryItemsAndDeleted() {
		add("content://call_log/calls", "number", "+421900111", "type", CallLog.Calls.INCOMING_TYPE, "date", now - 1000);
		add("content://call_log/calls", "number", "+421900222", "type", CallLog.Calls.OUTGOING_TYPE, "date", now - 2000);
		add("content://call_log/calls", "number", "-2", "type", CallLog.Calls.MISSED_TYPE, "date", now - 3000);
		// At 48 hours old this call never shows in the queries with 24 below.
		add("content://call_log/calls", "number", "+421900333", "type", CallLog.Calls.INCOMING_TYPE, "date", now - 48 * 3600000L);

		// With the last argument true the outgoing call is left out, and the missed call from "-2"
		// shows as IN with an empty address.
		assertEquals("CALL IN +421900111;CALL IN ;", describe(CallLogHelper.getRecentCalls(24, -1, true)));
		// A limit of 2 keeps the two newest calls.
		assertEquals("CALL IN +421900111;CALL OUT +421900222;", describe(CallLogHelper.getRecentCalls(24, 2, false)));
		// A second delete of the same call finds nothing and returns false.
		assertTrue(CallLogHelper.deleteCallLogEntry("+421900222", now - 5000));
		assertFalse(CallLogHelper.deleteCallLogEntry("+421900222", now - 5000));
		// An empty number removes the call shown with the empty address.
		assertTrue(CallLogHelper.deleteCallLogEntry("", now - 5000));
		assertEquals("CALL IN +421900111;", describe(CallLogHelper.getRecentCalls(24, -1, false)));
		CallLogHelper.deleteAllCallLogs();
		assertTrue(CallLogHelper.getRecentCalls(100, -1, false).isEmpty());
	}

	@Test
	public void smsAndMmsAreReadIntoHistoryItemsAndDeleted() {
		// The lookup row's parent is the number, so a phone_lookup path ending in it finds the
		// name.
		add("content://com.android.contacts/phone_lookup", "parent", "+421900111", "display_name", "Anna");
		add("content://sms", "address", "+421900111", "type", 1, "date", now - 1000, "body", "hello");
		add("content://sms", "address", "+421900222", "type", 2, "date", now - 2000, "body", "bye");
		// MMS dates are in seconds, unlike SMS dates in milliseconds.
		add("content://mms", "_id", 7, "date", (now - 3000) / 1000, "m_type", 132, "read", 0);
		// Of the two address rows, the one with type 137 is the one reported.
		add("content://mms/7/addr", "parent", 7, "type", 151, "address", "+421900444");
		add("content://mms/7/addr", "parent", 7, "type", 137, "address", "+421900333");
		add("content://mms/7/part", "parent", 7, "ct", "text/plain", "text", "picture");

		assertEquals("SMS IN +421900111 Anna;", describe(SmsMmsHelper.loadSms(24, -1, true)));
		assertEquals("SMS IN +421900111 Anna;SMS OUT +421900222;", describe(SmsMmsHelper.loadSms(24, -1, false)));
		// A limit of 0 returns nothing.
		assertTrue(SmsMmsHelper.loadSms(24, 0, false).isEmpty());
		assertEquals("MMS IN +421900333;", describe(SmsMmsHelper.loadMms(24, -1, false)));
		LinkedList<SmsMmsHelper.MessageRecord> unread = SmsMmsHelper.loadNewMms(new LinkedList<SmsMmsHelper.MessageRecord>());
		assertEquals("+421900333", unread.get(0).getAddress());
		// Messages already in the passed list are not returned again.
		assertTrue(SmsMmsHelper.loadNewMms(unread).isEmpty());

		assertEquals(1, SmsMmsHelper.deleteMessage(unread.get(0)));
		SmsMmsHelper.deleteAllMessages();
		assertTrue(SmsMmsHelper.loadSms(24, -1, false).isEmpty());
	}

	@Test
	public void smsBroadcastIsParsedAndSentSmsReportsItsResultCommand() {
		// a GSM SMS-DELIVER from +31641600986: "How are you?"
		String pdu = "07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07";
		Bundle extras = new Bundle();
		// Both parts are the same PDU, so their bodies are joined: "How are you?" twice.
		extras.putSerializable("pdus", new Object[]{hex(pdu), hex(pdu)});
		SmsBody sms = SmsMmsHelper.parseSmsBundle(extras);
		assertEquals("How are you?How are you?", sms.getBody());
		assertEquals("+31641600986", sms.getAddress());
		// A bundle without "pdus" gives null.
		assertNull(SmsMmsHelper.parseSmsBundle(new Bundle()));

		// the device's SMS service, answering every call with its type's default
		ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
				new Class<?>[]{ISms.class}, (proxy, method, args) -> method.getReturnType() == IBinder.class ? new Binder()
						: method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null));
		SmsMmsHelper.sendSmsWithResult("+421900111", "hello", ModuleAddress.ANTISPAM_CORE, CmdCode.ANTISPAM_GET_NEW_BLOCKED_COUNT);
		// Captured before the second send, which replaces the last sent parameters.
		ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		// another module's send before the first one's result keeps its own result address
		SmsMmsHelper.sendSmsWithResult("+421900222", "hi", ModuleAddress.CUSTOMER_CARE, CmdCode.ANTISPAM_GET_HISTORY);
		assertEquals("CUSTOMER_CARE", shadowOf(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getSentIntents().get(0))
				.getSavedIntent().getStringExtra("EXTERNAL_INTENT_RESULT_COMMAND_CATEGORY"));
		assertEquals("+421900111", sent.getDestinationAddress());
		assertEquals(Arrays.asList("hello"), sent.getParts());
		try {
			// Firing the first send's result intent and then idling the main looper delivers that
			// send's command to the bus.
			sent.getSentIntents().get(0).send();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ServiceLocator.get(CommandBus.class).getStatistics().contains("ANTISPAM_GET_NEW_BLOCKED_COUNT: 1"));
	}

	/**
	 * Two hex digits per byte, with a trailing odd digit ignored: "ff0a" gives {-1, 10}.
	 */
	static byte[] hex(String text) {
		byte[] bytes = new byte[text.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	private static ResolveInfo dialer(String packageName, int flags) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Dial";
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.flags = flags;
		return info;
	}

	@Test
	@Config(shadows = CallEnder.class)
	public void numberIsDialedWithTheSystemDialerAndTheCallEnded() {
		// The non-system dialer is listed first, but the call must go to the system one.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CALL, Uri.parse("tel:0800123")),
				Arrays.asList(dialer("com.other", 0), dialer("com.android.phone", ApplicationInfo.FLAG_SYSTEM)));
		CallLogHelper.callNumber("0800123");
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals("tel:0800123", call.getDataString());
		assertEquals("com.android.phone.Dial", call.getComponent().getClassName());

		// Reset because the counter is static and shared with other tests.
		CallEnder.ended = 0;
		CallLogHelper.endCall();
		assertEquals(1, CallEnder.ended);
	}

	@Test
	public void roamingCountsOnlyOnACellularPhone() {
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setIsNetworkRoaming(true);
		// Network roaming counts only when there is a phone radio.
		shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		assertFalse(CallLogHelper.isRoaming());
		shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		assertTrue(CallLogHelper.isRoaming());
		assertTrue(CallLogHelper.isDataRoaming());
		// With no mobile network info, data roaming reads false; setting the global data roaming
		// flag to 1 makes it true again.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertFalse(CallLogHelper.isDataRoaming());
		Settings.Global.putInt(resolver, Settings.Global.DATA_ROAMING, 1);
		assertTrue(CallLogHelper.isDataRoaming());
	}

	private static String describe(ScanRequest request) {
		return request.getType() + Arrays.toString(request.getItemNames());
	}

	@Test
	public void scanRequestListsForTheThreeScanTypesAndOneTarget() {
		// Media scans target the external storage root.
		String media = "[" + Environment.getExternalStorageDirectory().getPath() + "]";
		// Type 0 gives a single application scan; type 2 gives four requests and type 3 none.
		assertEquals(1, ScanRequests.scanList(0, false, false).size());
		assertEquals("SCAN_APPLICATIONS[]", describe(ScanRequests.scanList(0, false, false).get(0)));
		assertEquals("SCAN_MEDIA" + media, describe(ScanRequests.scanList(1, true, true).get(1)));
		List<ScanRequest> full = ScanRequests.scanList(2, false, false);
		assertEquals(4, full.size());
		assertEquals("SCAN_SYSTEM_APPLICATIONS[]", describe(full.get(2)));
		assertEquals("SCAN_ANDROID_SYSTEM[/data/, /cache/, /system/etc/, /system/bin/]", describe(full.get(3)));
		assertTrue(ScanRequests.scanList(3, false, false).isEmpty());
		// Null targets are listed as an empty array.
		assertEquals("NONE[]", describe(new ScanRequest(ScanRequest.Type.NONE, null, (ScanTarget[]) null)));

		ScanTarget app = new ScanTarget(new ItemSource() {
			@Override public String getName() {
				return "Game";
			}

			@Override public String getPath() {
				return "/data/app/game.apk";
			}
		});
		// A single target gives an on-access request carrying that item's name and path.
		List<ScanRequest> onAccess = ScanRequests.scanTarget(app, false, false);
		assertEquals("SCAN_ON_ACCESS[Game]", describe(onAccess.get(0)));
		assertEquals("/data/app/game.apk", onAccess.get(0).getItems()[0].getPath());
	}
}
