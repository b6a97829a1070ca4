package com.quanorix.ems2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.AntispamRule.RuleOwner.ADMIN;
import static unnamed.AntispamRule.RuleOwner.USER;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanorix.ems2.common.CmdCode;
import com.quanorix.ems2.common.ModuleAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import unnamed.AccessLevel;
import unnamed.AntispamHistoryViewPage;
import unnamed.AntispamModule;
import unnamed.AntispamRule;
import unnamed.AntispamRuleListPage;
import unnamed.BaseEditPage;
import unnamed.Channel;
import unnamed.Command;
import unnamed.CommandBus;
import unnamed.CommandDispatcher;
import unnamed.ContactGroup;
import unnamed.DateFormatter;
import unnamed.HistoryItem;
import unnamed.LauncherScreen;
import unnamed.Reply;
import unnamed.RuleViewPage;
import unnamed.ScreenActivity;
import unnamed.ServiceLocator;
import unnamed.SettingKey;
import unnamed.SettingsManager;
import unnamed.SettingsRegistry;
import unnamed.SmsBody;
import unnamed.SmsMmsHelper;
import unnamed.StateWriter;

/**
 * The antispam: its menu, rule list, rule editor and history, and the blocking of calls and
 * messages by its rules, through the app as it starts itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StorageTest.CallEnder.class)
public class AntispamTest {
	/** A GSM SMS-DELIVER from +31641600986. */
	private static final String PDU = "07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07";

	private final Context app = RuntimeEnvironment.getApplication();
	private final List<ContentProvider> stores = new ArrayList<ContentProvider>();
	/**
	 * Call log and message times are set relative to this, so their order holds whatever the clock
	 * says.
	 */
	private final long now = System.currentTimeMillis();

	@Before
	public void phoneStores() {
		// One provider per authority the app reads from; each one is shut down after the test.
		for (String authority : new String[]{"call_log", "sms", "mms", "com.android.contacts"}) {
			stores.add(Robolectric.setupContentProvider(StorageTest.PhoneStore.class, authority));
		}
		// Bob (contact 5) is in the group Family (7)
		add("content://com.android.contacts/phone_lookup", "_id", 5, "parent", "+421900222", "display_name", "Bob");
		add("content://com.android.contacts/data", "contact_id", 5, "mimetype", "vnd.android.cursor.item/group_membership", "data1", 7);
		// The member count of 3 shows as "Family (3)" in the editor.
		add("content://com.android.contacts/groups_summary", "_id", 7, "title", "Family", "summ_count", 3, "account_name", "me@example.com");
	}

	@After
	public void closeStores() {
		for (ContentProvider store : stores) {
			store.shutdown();
		}
	}

	/**
	 * Columns come as name, value pairs and every value is stored as its string form; an odd count
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private void add(String uri, Object... columns) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < columns.length; i += 2) {
			values.put((String) columns[i], String.valueOf(columns[i + 1]));
		}
		app.getContentResolver().insert(Uri.parse(uri), values);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Object send(CmdCode code, Object argument) {
		// Goes straight to the antispam core and returns its result, with no screen involved.
		return CommandDispatcher.sendCommandWithData(ModuleAddress.ANTISPAM_CORE, code, argument).getResult();
	}

	/**
	 * The tests use priority as the kind of rule: 0 unknown numbers, 1 contacts, 2 hidden numbers,
	 * 3 listed numbers, 4 everyone, 5 a contact group. The mask bits are 1 SMS, 2 MMS, 4 incoming
	 * and 8 outgoing calls, so 15 means all four.
	 */
	private static AntispamRule rule(AntispamRule.RuleOwner owner, int priority, int mask, String... numbers) {
		AntispamRule rule = new AntispamRule();
		rule.setOwner(owner);
		rule.setPriority(priority);
		rule.setApplyToMask(mask);
		rule.setPersonName(numbers.length > 0 ? "Person " + numbers[0] : "");
		rule.setPhoneNumbers(new LinkedList<String>(Arrays.asList(numbers)));
		return rule;
	}

	private static void save(AntispamRule rule) {
		send(CmdCode.ANTISPAM_SAVE_RULE, rule);
	}

	/**
	 * With args, the page is shown again with those arguments after the page the intent opened.
	 */
	private ActivityController<ScreenActivity> screen(Class<?> pageClass, StateWriter<?> args) {
		ActivityController<ScreenActivity> controller = Robolectric.buildActivity(ScreenActivity.class,
				new Intent(app, ScreenActivity.class).putExtra(ScreenActivity.EXTRA_PAGE, pageClass.getName())).setup();
		if (args != null) {
			controller.get().showPage(pageClass, args);
		}
		idle();
		return controller;
	}

	private static String text(Object root, int id) {
		// Takes either a view or a screen, so that rows and whole screens are read the same way.
		View view = root instanceof View ? ((View) root).findViewById(id) : ((ScreenActivity) root).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	private static int drawable(View root, int id) {
		ImageView image = (ImageView) root.findViewById(id);
		return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	/** A history row: name, number, icon, whether new (bold) and with a background (a warning). */
	private static String row(View row) {
		Typeface typeface = ((TextView) row.findViewById(R.id.name_label)).getTypeface();
		return text(row, R.id.name_label) + " " + text(row, R.id.phone_number) + " " + drawable(row, R.id.type_icon) + " "
				+ (typeface != null && typeface.getStyle() == Typeface.BOLD) + " " + (row.getBackground() != null);
	}

	/** Which of allow, block, calls in and out, ignore date and time and Sunday are on. */
	private static String on(ScreenActivity screen) {
		StringBuilder on = new StringBuilder();
		for (int id : new int[]{R.id.allow_button, R.id.block_button, R.id.apply_to_call_in, R.id.apply_to_call_out, R.id.ignore_date_and_time}) {
			View view = screen.findViewById(id);
			// Checkable controls report whether they are checked, the others whether they are
			// selected; each one gives 1 or 0.
			on.append(view instanceof Checkable ? ((Checkable) view).isChecked() ? 1 : 0 : view.isSelected() ? 1 : 0);
		}
		return on.append(((ViewGroup) screen.findViewById(R.id.days_picker)).getChildAt(0).isSelected() ? 1 : 0).toString();
	}

	/** The action ids the screen's menu offers, in order. */
	private static String actions(ScreenActivity screen) {
		Menu menu = new RoboMenu(screen);
		// Builds the options menu the way the system would, without showing it.
		screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < menu.size(); i++) {
			// Help is offered on every screen, so it is left out.
			ids.append(menu.getItem(i).getItemId() == R.id.help_button ? "" : menu.getItem(i).getItemId() + " ");
		}
		return ids.toString().trim();
	}

	private static ViewGroup list(ScreenActivity screen) {
		return (ViewGroup) screen.findViewById(R.id.list_layout);
	}

	@Test
	public void launcherTileOpensTheMenuWithCountsAndTheLastCallerWhoseRuleItPrefills() {
		save(rule(USER, 3, 15, "+31641600986"));
		save(rule(USER, 0, 15));
		save(rule(ADMIN, 4, 15));
		// The blocked SMS is what gives the "1 blocked" count and the warning icon.
		send(CmdCode.SYSTEM_BROADCAST_SMS_RECIEVED, new SmsBody("spam", "+31641600986"));
		// Dated a minute ahead, so Bob's call is the last communication.
		add("content://call_log/calls", "number", "+421900222", "type", CallLog.Calls.INCOMING_TYPE, "name", "Bob", "date", now + 60000);

		LauncherScreen launcher = Robolectric.buildActivity(LauncherScreen.class).setup().get();
		((ViewGroup) launcher.findViewById(R.id.tiles)).getChildAt(0).performClick();
		ScreenActivity screen = Robolectric.buildActivity(ScreenActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
		View last = screen.findViewById(R.id.antispam_block_last_comunication);
		idle();
		// The count covers both owners: two user rules and one administrator rule.
		assertEquals("3 rules", text(screen.findViewById(R.id.antispam_rules), R.id.menu_button_text));
		View history = screen.findViewById(R.id.antispam_history);
		assertEquals("1 blocked", text(history, R.id.menu_button_text));
		assertEquals(R.drawable.menu_icon_logs_warning, drawable(history, R.id.menu_button_icon));
		assertTrue(last.isEnabled());
		assertEquals("Block last caller", text(last, R.id.menu_button_title));
		assertEquals("+421900222 Bob", text(last, R.id.menu_button_text));

		// Opens a person rule filled in from the last caller.
		last.performClick();
		idle();
		assertEquals("Bob", text(screen, R.id.person_name));
		assertEquals("+421900222", text(((ViewGroup) screen.findViewById(R.id.phone_numbers)).getChildAt(0), R.id.phone_number));
		screen.onBackPressed();
		idle();
		screen.findViewById(R.id.antispam_rules).performClick();
		idle();
		assertNotNull(screen.findViewById(R.id.user_defined_button));
		screen.onBackPressed();
		idle();
		screen.findViewById(R.id.antispam_history).performClick();
		idle();
		assertNotNull(screen.findViewById(R.id.blocked_items_button));
	}

	@Test
	public void ruleListShowsEachOwnersRulesAndAddsEditsViewsAndDeletesThem() {
		save(rule(USER, 3, 15, "+421900111"));
		save(rule(USER, 0, 12));
		save(rule(ADMIN, 3, 4, "+421900999"));
		ActivityController<ScreenActivity> controller = screen(AntispamRuleListPage.class, null);
		ScreenActivity screen = controller.get();
		View first = list(screen).getChildAt(0);
		assertEquals("Person +421900111", text(first, R.id.menu_button_title));
		assertEquals("All unknown numbers", text(list(screen).getChildAt(2), R.id.menu_button_title));
		// With nothing selected only 4 (add) is offered.
		assertEquals("4", actions(screen));

		// edit the first rule
		first.performClick();
		// Selecting a rule adds 1 (edit) and 2 (delete).
		assertEquals("1 2 4", actions(screen));
		shadowOf(screen).clickMenuItem(1);
		idle();
		((TextView) screen.findViewById(R.id.person_name)).setText("Ann");
		shadowOf(screen).clickMenuItem(R.id.submit_button);
		idle();
		assertEquals("Ann", text(list(screen).getChildAt(0), R.id.menu_button_title));

		// add one, then delete two
		shadowOf(screen).clickMenuItem(4);
		idle();
		shadowOf(screen).clickMenuItem(R.id.submit_button);
		idle();
		// The two saved user rules plus the one just added.
		assertEquals(3, send(CmdCode.ANTISPAM_GET_RULES_COUNT, USER));
		list(screen).getChildAt(0).performClick();
		list(screen).getChildAt(2).performClick();
		shadowOf(screen).clickMenuItem(2);
		// Deleting the two selected rules leaves one row.
		assertEquals(1, list(screen).getChildCount());

		// the administrator's rules: a user only views them
		screen.findViewById(R.id.admin_defined_button).performClick();
		assertEquals("Person +421900999", text(list(screen).getChildAt(0), R.id.menu_button_title));
		// A user can neither add nor delete administrator rules.
		assertEquals("", actions(screen));
		list(screen).getChildAt(0).performClick();
		// The only action is 16384, which opens the rule read-only.
		assertEquals("16384", actions(screen));
		shadowOf(screen).clickMenuItem(16384);
		idle();
		assertEquals("Person +421900999", text(screen, R.id.person_name));
		// A rule that is only viewed has its fields disabled.
		assertFalse(screen.findViewById(R.id.person_name).isEnabled());
		assertEquals("", actions(screen));
		screen.onBackPressed();
		idle();

		// with the administrator's access they are edited, added and deleted
		ServiceLocator.get(SettingsManager.class).putEnumSetting(new SettingKey<AccessLevel>("accessLevel", AccessLevel.class, null), AccessLevel.ADMIN);
		controller.recreate();
		idle();
		screen = controller.get();
		list(screen).getChildAt(0).performClick();
		assertEquals("1 32768 65536", actions(screen));
		shadowOf(screen).clickMenuItem(65536);
		shadowOf(screen).clickMenuItem(32768);
		idle();
		shadowOf(screen).clickMenuItem(R.id.submit_button);
		idle();
		assertEquals(1, send(CmdCode.ANTISPAM_GET_RULES_COUNT, ADMIN));
	}

	@Test
	public void ruleEditorShowsEditsKeepsAcrossRecreationAndSavesEveryField() {
		// With telephony on, the call options are offered; the SMS ones still are not.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		AntispamRule group = rule(USER, 5, 4 | 8);
		group.setBlocked(false);
		group.setIgnoreDateTime(false);
		// Bit 0 is Sunday, so 62 means Monday to Friday.
		group.setDaysMask(62);
		// Times are minutes of the day: 480 is 08:00 and 1050 is 17:30.
		group.setFromTime(8 * 60);
		group.setToTime(17 * 60 + 30);
		group.setContactGroup(new ContactGroup(7, "Family", 3, "me@example.com"));
		save(group);
		ActivityController<ScreenActivity> controller = screen(RuleViewPage.class,
				RuleViewPage.createArgs(BaseEditPage.EditMode.EDIT_MODE, 0, USER));
		ScreenActivity screen = controller.get();
		assertEquals("Contact group", text(screen, R.id.rule_type_spinner));
		assertEquals("Family (3)", text(screen, R.id.group_name));
		assertEquals("me@example.com", text(screen, R.id.group_account));
		assertFalse(screen.findViewById(R.id.person_info).isShown());
		// Allow on, block off, incoming calls on, outgoing calls on, ignore off, Sunday off.
		assertEquals("101100", on(screen));
		// this system drops no SMS, so SMS and MMS rules are not offered
		assertFalse(screen.findViewById(R.id.apply_to_sms).isShown());
		assertTrue(screen.findViewById(R.id.text_system_does_not_support_sms_mms).isShown());
		ViewGroup days = (ViewGroup) screen.findViewById(R.id.days_picker);
		assertTrue(days.getChildAt(1).isSelected());
		assertEquals("08:00", text(screen, R.id.from_time));
		assertEquals("17:30", text(screen, R.id.to_time));

		// a person rule that blocks one number on incoming calls, any day and time
		screen.findViewById(R.id.rule_type_spinner).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(screen.findViewById(R.id.person_info).isShown());
		((TextView) screen.findViewById(R.id.person_name)).setText("Eve");
		ViewGroup numbers = ((ViewGroup) screen.findViewById(R.id.phone_numbers));
		((TextView) numbers.getChildAt(0).findViewById(R.id.phone_number)).setText("+421900555");
		assertEquals(3, numbers.getChildCount());
		screen.findViewById(R.id.block_button).performClick();
		screen.findViewById(R.id.apply_to_call_out).performClick();
		screen.findViewById(R.id.ignore_date_and_time).performClick();
		assertFalse(screen.findViewById(R.id.time_from_layout).isShown());
		days.getChildAt(0).performClick();

		controller.recreate();
		idle();
		screen = controller.get();
		assertEquals("Eve", text(screen, R.id.person_name));
		assertEquals("+421900555", text(((ViewGroup) screen.findViewById(R.id.phone_numbers)).getChildAt(0), R.id.phone_number));
		// Now block is on, outgoing calls off, ignore on and Sunday on.
		assertEquals("011011", on(screen));

		shadowOf(screen).clickMenuItem(R.id.submit_button);
		idle();
		AntispamRule saved = new SettingsManager().getList(SettingKey.antispamRules).getFirst();
		// The person type gives priority 3, mask 4 is incoming calls only, and 62 plus Sunday
		// makes 63. The times and group id 7 stay as they were.
		assertEquals("3 Eve [+421900555] true 4 true 63 480 1050 7", saved.getPriority() + " " + saved.getPersonName() + " "
				+ saved.getPhoneNumbers() + " " + saved.isBlocked() + " " + saved.getApplyToMask() + " " + saved.isIgnoreDateTime() + " "
				+ saved.getDaysMask() + " " + saved.getFromTime() + " " + saved.getToTime() + " " + saved.getContactGroupId());
	}

	/** Delivers the SMS as the system does; true when the receivers after the app's got it too. */
	private boolean smsGoesOn() {
		final boolean[] reached = {false};
		IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		// Priority -1 runs this receiver after the app's, so it only gets the SMS when the app has
		// not aborted the broadcast.
		filter.setPriority(-1);
		app.registerReceiver(new BroadcastReceiver() {
			@Override public void onReceive(Context context, Intent intent) {
				reached[0] = true;
			}
		}, filter);
		// The system hands the raw message over under "pdus".
		app.sendOrderedBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{StorageTest.hex(PDU)}), null);
		idle();
		return reached[0];
	}

	private void phoneState(String state, String number) {
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		idle();
	}

	private static List<HistoryItem> history(CmdCode code) {
		final List<HistoryItem> items = new ArrayList<HistoryItem>();
		new Channel(new CommandBus.ReplyListener() {
			@Override public void onReplyReceived(Reply reply) {
				// The reply data is a list of HistoryItem for these commands.
				items.addAll((List<HistoryItem>) reply.getData());
			}
		}).sendCommand(new Command(ModuleAddress.ANTISPAM_UI, code));
		// Replies are delivered on the main looper, so it has to run before the list is read.
		idle();
		return items;
	}

	private static String describe(List<HistoryItem> items) {
		StringBuilder text = new StringBuilder();
		for (HistoryItem item : items) {
			text.append(item.getKind()).append(' ').append(item.getDirection()).append(' ').append(item.getAddress()).append(' ')
					.append(item.getStatus()).append(item.getDetails() == null ? "" : " " + item.getDetails()).append(';');
		}
		return text.toString();
	}

	@Test
	public void callAndSmsFromABlockedNumberAreEndedAndDroppedAndNewInHistory() {
		// The counter is static and outlives each test, so it is reset here.
		StorageTest.CallEnder.ended = 0;
		save(rule(USER, 3, 15, "+421900111"));
		// No rule covers this sender yet, so the SMS reaches the later receiver.
		assertTrue(smsGoesOn());
		// The caller is not listed, so the call goes on.
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+421900999");
		assertEquals(0, StorageTest.CallEnder.ended);

		save(rule(USER, 3, 15, "+31641600986"));
		assertFalse(smsGoesOn());
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+421900111");
		assertEquals(1, StorageTest.CallEnder.ended);
		// the phone logs both calls; once idle, the blocked one leaves the call log for the history
		add("content://call_log/calls", "number", "+421900111", "type", CallLog.Calls.REJECTED_TYPE, "date", now);
		add("content://call_log/calls", "number", "+421900999", "type", CallLog.Calls.INCOMING_TYPE, "date", now - 1000);
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
		// The blocked call and the blocked SMS both count as new.
		assertEquals(2, send(CmdCode.ANTISPAM_GET_NEW_BLOCKED_COUNT, null));
		List<HistoryItem> items = history(CmdCode.ANTISPAM_GET_HISTORY);
		// Newest first; the call that was let through stays with status UNDEFINED.
		assertEquals("CALL IN +421900111 BLOCKED;SMS IN +31641600986 BLOCKED How are you?;CALL IN +421900999 UNDEFINED;", describe(items));
		// Reading the history marks its items as seen.
		assertEquals(0, send(CmdCode.ANTISPAM_GET_NEW_BLOCKED_COUNT, null));
	}

	@Test
	public void historyShowsIconsNamesAndDatesNewItemsInBoldAndFiltersTheBlocked() {
		// Mask 1 blocks SMS from this number only.
		save(rule(USER, 3, 1, "+421900111"));
		send(CmdCode.SYSTEM_BROADCAST_SMS_RECIEVED, new SmsBody("spam", "+421900111"));
		add("content://call_log/calls", "number", "+421900222", "type", CallLog.Calls.INCOMING_TYPE, "name", "Bob", "date", now - 2000);
		// An empty address shows as "Hidden number" with no number.
		add("content://sms", "address", "", "type", 2, "date", now - 3000, "body", "hi");
		// The seen time falls between Bob's call and the sent SMS, so the two newer items are bold
		// and the SMS is not.
		SettingsRegistry.set(AntispamModule.HISTORY_SEEN, now - 2500);
		ScreenActivity screen = screen(AntispamHistoryViewPage.class, null).get();
		ViewGroup list = list(screen);
		View blocked = list.getChildAt(0);
		assertEquals(3, list.getChildCount());
		// A blocked row also gets the warning background.
		assertEquals("Unknown number +421900111 " + R.drawable.icon_sms_in_disabled + " true true", row(blocked));
		assertEquals(R.drawable.list_item_background_warning, shadowOf(blocked.getBackground()).getCreatedFromResId());
		assertEquals("Bob +421900222 " + R.drawable.icon_call_in + " true false", row(list.getChildAt(1)));
		assertEquals(DateFormatter.format(now - 2000), text(list.getChildAt(1), R.id.log_date_time));
		assertEquals("Hidden number  " + R.drawable.icon_sms_out + " false false", row(list.getChildAt(2)));

		// a tapped message shows its text
		blocked.performClick();
		assertEquals("spam", text(list.getChildAt(0), R.id.details));
		screen.findViewById(R.id.blocked_items_button).performClick();
		assertEquals(1, list.getChildCount());
		assertTrue(screen.findViewById(R.id.blocked_items_button).isSelected());
		screen.findViewById(R.id.all_items_button).performClick();
		assertEquals(3, list.getChildCount());
	}

	/** Whether the rules alone block an SMS (1), an incoming (4) or an outgoing call (8) of the number. */
	private boolean blocks(int channel, String number, AntispamRule... rules) {
		ServiceLocator.get(SettingsManager.class).clearList(SettingKey.antispamRules);
		for (AntispamRule rule : rules) {
			save(rule);
		}
		return (Boolean) send(channel == 1 ? CmdCode.SYSTEM_BROADCAST_SMS_RECIEVED
				: channel == 4 ? CmdCode.PHONE_STATE_CALL_RINGING : CmdCode.PHONE_STATE_OUTGOING_CALL, channel == 1 ? new SmsBody("", number) : number);
	}

	private static AntispamRule timed(int days, int from, int to) {
		AntispamRule rule = rule(USER, 4, 1);
		// Negative days mean the rule ignores date and time; times wrap with % 1440, so minute +
		// 1439 is one minute ago.
		rule.setIgnoreDateTime(days < 0);
		rule.setDaysMask(days);
		rule.setFromTime(from % 1440);
		rule.setToTime(to % 1440);
		return rule;
	}

	@Test
	public void rulesBlockBySenderChannelDayAndTimeAndAllowingRulesMakeExceptions() {
		// The spaces in the rule's number do not stop it from matching.
		AntispamRule person = rule(USER, 3, 1, "+421 900 111");
		assertTrue(blocks(1, "+421900111", person));
		assertFalse(blocks(1, "+421900112", person));
		// A rule for SMS only does not block calls.
		assertFalse(blocks(4, "+421900111", person));
		AntispamRule group = rule(USER, 5, 4);
		group.setContactGroup(new ContactGroup(7, "Family", 3, null));
		// Bob is in group 7, so his calls are blocked.
		assertTrue(blocks(4, "+421900222", group));
		assertFalse(blocks(4, "+421900111", group));
		AntispamRule unknown = rule(USER, 0, 8);
		assertTrue(blocks(8, "+421900111", unknown));
		assertFalse(blocks(8, "+421900222", unknown));
		// A hidden number is not an unknown number.
		assertFalse(blocks(8, "", unknown));
		AntispamRule known = rule(USER, 1, 1);
		assertTrue(blocks(1, "+421900222", known));
		assertFalse(blocks(1, "+421900111", known));
		AntispamRule anonymous = rule(USER, 2, 4);
		assertTrue(blocks(4, "", anonymous));
		assertFalse(blocks(4, "+421900111", anonymous));
		AntispamRule all = rule(USER, 4, 15);
		AntispamRule allowed = rule(ADMIN, 3, 15, "+421900111");
		allowed.setBlocked(false);
		assertTrue(blocks(1, "+421900333", all, allowed));
		// The administrator's allowing rule exempts its number from the rule that blocks everyone.
		assertFalse(blocks(1, "+421900111", all, allowed));

		Calendar time = Calendar.getInstance();
		int minute = time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE);
		// Calendar.SUNDAY is 1, so Sunday is bit 0 (1) and Saturday bit 6 (64); 127 means every
		// day.
		int today = 1 << time.get(Calendar.DAY_OF_WEEK) - 1;
		// From one minute ago to one minute ahead, today: now falls inside.
		assertTrue(blocks(1, "1", timed(today, minute + 1439, minute + 1)));
		assertFalse(blocks(1, "1", timed(127 & ~today, 0, 1439)));
		// The window starts two minutes from now.
		assertFalse(blocks(1, "1", timed(127, minute + 2, minute + 3)));
		// Ignoring date and time blocks whatever the window says.
		assertTrue(blocks(1, "1", timed(-1, minute + 2, minute + 3)));

		// no rule, no message: nothing is blocked; an unread MMS is blocked once
		assertFalse(blocks(1, "1"));
		// A missing SMS gives false.
		assertEquals(false, send(CmdCode.SYSTEM_BROADCAST_SMS_RECIEVED, null));
		// The MMS date is in seconds, hence now / 1000.
		add("content://mms", "_id", 3, "date", now / 1000, "m_type", 132, "read", 0);
		add("content://mms/3/addr", "parent", 3, "type", 137, "address", "+421900111");
		save(rule(USER, 3, 2, "+421900111"));
		send(CmdCode.SYSTEM_BROADCAST_MMS_RECIEVED, null);
		// Sent twice, but only one blocked MMS is logged.
		send(CmdCode.SYSTEM_BROADCAST_MMS_RECIEVED, null);
		assertTrue(describe(history(CmdCode.ANTISPAM_GET_LAST_COMUNICATION)).startsWith("MMS IN +421900111 BLOCKED;SMS"));
		// The blocked MMS leaves the store, so nothing is left to load.
		assertTrue(SmsMmsHelper.loadMms(1, -1, false).isEmpty());
	}

}
