package com.quanorix.ems2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.quanorix.ems2.common.CmdCode;
import com.quanorix.ems2.common.ModuleAddress;
import com.quanorix.ems2.common.ReplyCmdCode;
import com.quanorix.ems2.core.EmsApplication;
import com.quanorix.ems2.core.broadcast.AdminReceiver;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import unnamed.BusEvent;
import unnamed.Channel;
import unnamed.Command;
import unnamed.CommandBus;
import unnamed.CommandDispatcher;
import unnamed.CommandScheduler;
import unnamed.ComponentManager;
import unnamed.ContactInfo;
import unnamed.DeviceAdmin;
import unnamed.Event;
import unnamed.EventBus;
import unnamed.EventHandler;
import unnamed.EventMessage;
import unnamed.FileUtils;
import unnamed.LauncherScreen;
import unnamed.Reply;
import unnamed.ScreenActivity;
import unnamed.ServiceLocator;
import unnamed.SettingKey;
import unnamed.SettingsRegistry;
import unnamed.UsageNoticePage;

@RunWith(RobolectricTestRunner.class)
public class ModulesTest {

	/** The phone's contacts: Anna, contact 7, with two numbers. */
	public static class Contacts extends ContentProvider {
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(projection);
			// A phone lookup answers "7" when the first projected column is _id, and the name
			// otherwise.
			if (uri.getPath().equals("/phone_lookup/0900111222")) {
				cursor.addRow(new Object[]{projection[0].equals("_id") ? "7" : "Anna"});
			} else if (uri.getPath().equals("/data/phones/3")) {
				cursor.addRow(new Object[]{"0900111222"});
			} else if (uri.getPath().equals("/data/phones") && args[0].equals("7")) {
				cursor.addRow(new Object[]{"0900111222"});
				cursor.addRow(new Object[]{"0900333444"});
			}
			return cursor;
		}

		@Override public boolean onCreate() {
			return true;
		}

		@Override public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override public String getType(Uri uri) {
			return null;
		}
	}

	private final EmsApplication app = (EmsApplication) RuntimeEnvironment.getApplication();
	private final List<Reply> replies = new ArrayList<Reply>();
	/**
	 * Collects every reply sent back to this channel.
	 */
	private final Channel ui = new Channel(new CommandBus.ReplyListener() {
		@Override public void onReplyReceived(Reply reply) {
			replies.add(reply);
		}
	});

	/**
	 * Dispatches synchronously and returns the command's result.
	 */
	private static Object send(ModuleAddress address, CmdCode code) {
		return CommandDispatcher.sendCommand(address, code).getResult();
	}

	/**
	 * Reads the count from a "NAME: n" line of the bus statistics, giving 0 when the code was
	 * never sent. For "X: 3\n", at + 1 + 2 points at "3". The line must end in a newline, or
	 * substring gets a -1 end and throws.
	 */
	private static int count(CmdCode code) {
		String statistics = ServiceLocator.get(CommandBus.class).getStatistics();
		int at = statistics.indexOf(code.name() + ": ");
		return at < 0 ? 0 : Integer.parseInt(statistics.substring(at + code.name().length() + 2, statistics.indexOf('\n', at)));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int ratingState() {
		return SettingsRegistry.get(SettingKey.ratingState);
	}

	private void battery(int status) {
		// A sticky broadcast, so later status queries read this value.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, status));
	}

	@Test
	public void ratingPromptIsScheduledAtFirstStartShownTwiceAndOpensTheStore() {
		// The first start sets the rating due time over six days ahead. Idling seven days and a
		// minute passes it and moves the state to 1.
		assertTrue(SettingsRegistry.get(SettingKey.ratingDueTime) > System.currentTimeMillis() + Duration.ofDays(6).toMillis());
		Robolectric.buildActivity(LauncherScreen.class).setup();
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(7).plusMinutes(1));
		assertEquals(1, ratingState());

		// The launcher tries the prompt when it opens.
		Robolectric.buildActivity(LauncherScreen.class).setup();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals(1, (int) SettingsRegistry.get(SettingKey.ratingPromptCount));
		// Two more rounds add only one dialog, two in total, and leave state 3.
		for (int i = 0; i < 2; i++) {
			send(ModuleAddress.APP_STORE_RATING, CmdCode.APP_STORE_RATING_SCAN_FINISHED);
			send(ModuleAddress.APP_STORE_RATING, CmdCode.APP_STORE_RATING_TRY_SHOW_DIALOG);
		}
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		assertEquals(3, ratingState());

		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The click's store launch runs only once the looper idles.
		idle();
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.quanorix.ems2", store.getDataString());
	}

	@Test
	public void excludedInstallersAndCountriesAreNeverPrompted() {
		// State 1 and an open activity mean only the exclusions can stop the prompt.
		SettingsRegistry.set(SettingKey.ratingState, 1);
		Robolectric.buildActivity(Activity.class).setup();
		// Each try runs under a different exclusion; neither shows a dialog or counts a prompt.
		SettingsRegistry.set(SettingKey.installerCountry, "tr");
		send(ModuleAddress.APP_STORE_RATING, CmdCode.APP_STORE_RATING_TRY_SHOW_DIALOG);
		SettingsRegistry.set(SettingKey.installerCountry, "SK");
		SettingsRegistry.set(SettingKey.installerPackage, "IN");
		send(ModuleAddress.APP_STORE_RATING, CmdCode.APP_STORE_RATING_TRY_SHOW_DIALOG);
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		assertEquals(1, ratingState());
		assertEquals(0, (int) SettingsRegistry.get(SettingKey.ratingPromptCount));
	}

	@Test
	public void scheduledCommandsWaitForTheNetworkAndCanBeCancelled() {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		CommandScheduler scheduler = ServiceLocator.get(CommandScheduler.class);
		Command enable = new Command(ModuleAddress.APP_STORE_RATING, CmdCode.APP_STORE_RATING_ENABLE_SHOW_DIALOG);
		// The cancel carries different data, yet the state stays 0, so it still removes the
		// scheduled command.
		scheduler.scheduleAt(enable, System.currentTimeMillis() + 1000, 0);
		scheduler.cancel(new Command(ModuleAddress.APP_STORE_RATING, CmdCode.APP_STORE_RATING_ENABLE_SHOW_DIALOG, "other"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, ratingState());

		android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network a FLAG_NETWORK command waits. Restoring the network and
		// broadcasting the change releases it.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		scheduler.schedule(enable, CommandScheduler.FLAG_NETWORK);
		idle();
		assertEquals(0, ratingState());
		shadowOf(connectivity).setActiveNetworkInfo(network);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(1, ratingState());
	}

	@Test
	public void batteryMonitoringReportsAFullBatteryWhileCharging() {
		// While discharging, a 60000 ms monitoring interval runs no regular check over five
		// minutes.
		battery(BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertEquals(false, send(ModuleAddress.BATTERY_MONITORING, CmdCode.BATTERY_MONITORING_IS_BATTERY_CHARGING));
		CommandDispatcher.sendCommandWithData(ModuleAddress.BATTERY_MONITORING, CmdCode.BATTERY_MONITORING_START_FULL_MONITORING, 60000L);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		assertEquals(0, count(CmdCode.BATTERY_MONITORING_FULLY_CHARGED_REGULAR_CHECK));

		battery(BatteryManager.BATTERY_STATUS_CHARGING);
		assertEquals(true, send(ModuleAddress.BATTERY_MONITORING, CmdCode.BATTERY_MONITORING_IS_BATTERY_CHARGING));
		// Power connected while charging runs one check at once. The full status is then reported
		// within a minute.
		app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		idle();
		assertEquals(1, count(CmdCode.BATTERY_MONITORING_FULLY_CHARGED_REGULAR_CHECK));
		battery(BatteryManager.BATTERY_STATUS_FULL);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertEquals(1, count(CmdCode.BATTERY_MONITORING_FULLY_CHARGED));

		// After the stop, five more idle minutes leave the check count at 2.
		send(ModuleAddress.BATTERY_MONITORING, CmdCode.BATTERY_MONITORING_STOP_FULL_MONITORING);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		assertEquals(2, count(CmdCode.BATTERY_MONITORING_FULLY_CHARGED_REGULAR_CHECK));
	}

	@Test
	public void debugWritesTheStartAnswersStatisticsAndKeepsTenPushMessagesNewestFirst() throws Exception {
		// Background tasks must finish before the start log and statistics can be read.
		TestTasks.settle();
		assertTrue(FileUtils.readFileText(new File(app.getFilesDir(), "debug_app_starts.log")).endsWith(" - APP STARTED\n"));
		assertTrue(((String) send(ModuleAddress.DEBUG, CmdCode.DEBUG_GET_TASKWORKER_STATISTIC)).contains("DebugLogsTask: 1x"));
		assertEquals(0, send(ModuleAddress.DEBUG, CmdCode.DEBUG_GET_TASKWORKER_TASKS_COUNT));
		assertTrue(((String) send(ModuleAddress.DEBUG, CmdCode.DEBUG_GET_CHANNELS_STATISTIC)).contains("DEBUG_GET_TASKWORKER_STATISTIC: 1"));
		assertTrue(((String) send(ModuleAddress.DEBUG, CmdCode.DEBUG_GET_PERFORMANCE_STATISTIC)).contains("EventBus: "));

		for (int i = 1; i <= 11; i++) {
			CommandDispatcher.sendCommandWithData(ModuleAddress.ALL, CmdCode.BROADCAST_PUSH_MESSAGE_RECEIVED, "push " + i);
		}
		String[] history = ((String) send(ModuleAddress.DEBUG, CmdCode.DEBUG_GET_PUSH_MESSAGES_HISTORY)).split("\n");
		assertEquals(11, history.length);
		assertTrue(history[1].endsWith(" push 11"));
		assertTrue(history[10].endsWith(" push 2"));
	}

	@Test
	public void deviceAdminRightsReachTheBroadcastsAndTheStatusListener() {
		DevicePolicyManager policies = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentManager components = ServiceLocator.get(ComponentManager.class);
		ui.sendCommand(new Command(ModuleAddress.DEVICE_ADMIN, CmdCode.DEVICEADMIN_REGISTER_CHANGE_STATUS_LISTENER));
		AdminReceiver receiver = new AdminReceiver();
		// The admin is made active before onEnabled, so IS_ACTIVE then reads true.
		shadowOf(policies).setActiveAdmin(new ComponentName(app, AdminReceiver.class));
		receiver.onEnabled(app, new Intent());
		idle();
		assertEquals(1, count(CmdCode.BROADCAST_DEVICE_ADMIN_ADDED));
		assertEquals(1, components.getUpdateCount(14));
		assertEquals(true, send(ModuleAddress.DEVICE_ADMIN, CmdCode.DEVICEADMIN_IS_ACTIVE));

		assertEquals(app.getString(R.string.antitheft_device_remove_device_admin_dialog_warning), receiver.onDisableRequested(app, new Intent()));
		assertEquals(1, count(CmdCode.BROADCAST_DEVICE_ADMIN_EXTERNAL_ATTEMPT_TO_REMOVE));
		send(ModuleAddress.DEVICE_ADMIN, CmdCode.DEVICEADMIN_REMOVE_REQUEST_INTERNAL);
		receiver.onDisabled(app, new Intent());
		idle();
		assertEquals(false, send(ModuleAddress.DEVICE_ADMIN, CmdCode.DEVICEADMIN_IS_ACTIVE));
		// A second idle delivers the removal broadcast after the status read.
		idle();
		assertEquals(1, count(CmdCode.BROADCAST_DEVICE_ADMIN_REMOVED));

		ui.sendCommand(new Command(ModuleAddress.DEVICE_ADMIN, CmdCode.DEVICEADMIN_UNREGISTER_CHANGE_STATUS_LISTENER));
		receiver.onEnabled(app, new Intent());
		idle();
		// Replies are false, true, false: the registration and both changes. The enable after
		// unregistering adds none.
		assertEquals(3, replies.size());
		for (int i = 0; i < 3; i++) {
			assertEquals(ReplyCmdCode.DEVICE_ADMIN_STATUS_CHANGED, replies.get(i).getCmdCode());
			assertEquals(i == 1, replies.get(i).getData());
		}
	}

	@Test
	public void deviceAdminPasswordEventsUnlockLockAndWipe() {
		final List<Event> events = new ArrayList<Event>();
		ServiceLocator.get(EventBus.class).addHandler(new EventHandler() {
			@Override public void handleEvent(BusEvent event) {
				events.add(((EventMessage) event).getEvent());
			}
		});
		AdminReceiver receiver = new AdminReceiver();
		receiver.onPasswordSucceeded(app, new Intent());
		receiver.onPasswordFailed(app, new Intent());
		receiver.onPasswordChanged(app, new Intent());
		// A password change posts no event; it only sends ANTITHEFT_ON_PASSWORD_CHANGED.
		assertEquals(List.of(Event.DISPLAY_PASSWORD_SUCCEEDED, Event.DISPLAY_PASSWORD_FAILED), events);
		assertEquals(1, count(CmdCode.ANTITHEFT_ON_PASSWORD_CHANGED));

		// Only the second unlock, with data 3, starts the component.
		CommandDispatcher.sendCommandWithData(ModuleAddress.ALL, CmdCode.BROADCAST_DEVICE_UNLOCKED, 2);
		assertFalse(ServiceLocator.get(ComponentManager.class).isStarted(14));
		CommandDispatcher.sendCommandWithData(ModuleAddress.ALL, CmdCode.BROADCAST_DEVICE_UNLOCKED, 3);
		assertTrue(ServiceLocator.get(ComponentManager.class).isStarted(14));

		DevicePolicyManager policies = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName admin = new ComponentName(app, AdminReceiver.class);
		// Without an active admin and granted policies, lockDevice leaves the keyguard unlocked.
		DeviceAdmin.lockDevice();
		assertFalse(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
		assertEquals(false, send(ModuleAddress.DEVICE_ADMIN, CmdCode.DEVICEADMIN_HAS_GRANTED_POLICY));
		shadowOf(policies).setActiveAdmin(admin);
		for (int policy : new int[]{DeviceAdminInfo.USES_POLICY_WATCH_LOGIN, DeviceAdminInfo.USES_POLICY_LIMIT_PASSWORD, DeviceAdminInfo.USES_POLICY_FORCE_LOCK}) {
			shadowOf(policies).grantPolicy(admin, policy);
		}
		assertEquals(true, send(ModuleAddress.DEVICE_ADMIN, CmdCode.DEVICEADMIN_HAS_GRANTED_POLICY));
		DeviceAdmin.lockDevice();
		assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
		DeviceAdmin.wipeDevice(true);
		assertEquals(1, shadowOf(policies).getWipeCalledTimes());
	}

	@Test
	public void pickedContactComesBackToTheUiWithItsNumbers() {
		// Puts Contacts behind the real contacts authority for this test.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		ui.sendCommand(new Command(ModuleAddress.CONTACTS, CmdCode.UI_CHANNEL_INIT));
		ScreenActivity screen = Robolectric.buildActivity(ScreenActivity.class,
				new Intent().putExtra(ScreenActivity.EXTRA_PAGE, UsageNoticePage.class.getName())).setup().get();
		send(ModuleAddress.CONTACTS, CmdCode.CONTACTS_PICK_CONTACT);
		ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
		assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, picker.intent.getData());
		// Before any pick the contact has an empty name.
		assertEquals("", ((ContactInfo) send(ModuleAddress.CONTACTS, CmdCode.CONTACTS_GET_CONTACT)).getName());

		// An empty selected number sends no reply; the single reply comes from the picker result.
		CommandDispatcher.sendCommandWithData(ModuleAddress.CONTACTS, CmdCode.CONTACTS_CONTACT_SELECTED, "");
		// the picked phone row comes back to the screen, which hands its number to the module
		shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/phones/3")));
		idle();
		assertEquals(1, replies.size());
		assertEquals(ReplyCmdCode.CONTACT_SELECTED, replies.get(0).getCmdCode());
		ContactInfo contact = (ContactInfo) replies.get(0).getData();
		assertEquals("Anna", contact.getName());
		assertEquals("0900333444", contact.getNumbers().get(1).getNumber());
		// GET_CONTACT keeps returning the picked contact.
		assertEquals(contact, send(ModuleAddress.CONTACTS, CmdCode.CONTACTS_GET_CONTACT));

		// A non-empty selected number becomes the contact's first number.
		CommandDispatcher.sendCommandWithData(ModuleAddress.CONTACTS, CmdCode.CONTACTS_CONTACT_SELECTED, "0900555666");
		assertEquals("0900555666", ((ContactInfo) send(ModuleAddress.CONTACTS, CmdCode.CONTACTS_GET_CONTACT)).getNumbers().get(0).getNumber());
	}

	@Test
	public void aCallEndingAfterOffHookReachesAntispam() {
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Ringing then idle is not reported; only idle after off-hook counts as a call end.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		idle();
		assertEquals(0, count(CmdCode.PHONE_STATE_CALL_ENDED));
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		idle();
		assertEquals(1, count(CmdCode.PHONE_STATE_CALL_ENDED));
	}
}
