package unnamed;

import com.quanorix.ems2.common.ModuleAddress;
import com.quanorix.ems2.common.ReplyCmdCode;
import com.quanorix.ems2.core.EmsApplication;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

/**
 * The antispam, answering at its core and at its UI address: it keeps the rules in the list
 * setting SettingKey.antispamRules, ends the calls and drops the messages they block, keeps those
 * as blocked and serves the history of calls and messages, newest first. Blocked items after
 * HISTORY_SEEN, the last time the history was fetched, are new.
 */
public class AntispamModule extends BaseModule {
	/** When the history was last fetched; kept in the settings but not exported with them. */
	public static final SettingKey<Long> HISTORY_SEEN = new SettingKey<Long>("antispamHistorySeen", Long.class, 0L);
	/** How far back the history reaches, in hours. */
	private static final int HISTORY_HOURS = 30 * 24;
	/** The call log dates a call from its start, a while before the broadcast that told of it. */
	private static final long CALL_START_MARGIN = 60000L;

	private final ModuleAddress address;
	/**
	 * Calls ended here and waiting to be cleared from the call log once the call ends.
	 */
	private final LinkedList<HistoryItem> endedCalls = new LinkedList<HistoryItem>();
	private final LinkedList<SmsMmsHelper.MessageRecord> seenMms = new LinkedList<SmsMmsHelper.MessageRecord>();
	private AntispamHistoryTable blocked;

	public AntispamModule(ModuleAddress address) {
		// The same class serves the core and the UI address; only the core watches for MMS.
		this.address = address;
	}

	@Override
	public ModuleAddress getAddress() {
		return address;
	}

	@Override
	protected void onInit() {
		blocked = AntispamHistoryTable.create();
	}

	@Override
	protected void onStart() {
		if (address == ModuleAddress.ANTISPAM_CORE) {
			SmsMmsHelper.registerMmsObserver();
		}
	}

	private static SettingsManager settings() {
		return ServiceLocator.get(SettingsManager.class);
	}

	@Override
	public void handleCommand(Channel sender, Command command) {
		Object argument = command.getArgument();
		switch (command.getCode()) {
		case ANTISPAM_GET_RULES:
			command.setResult(getRules((AntispamRule.RuleOwner) argument));
			break;
		case ANTISPAM_GET_RULES_COUNT:
			command.setResult(getRules((AntispamRule.RuleOwner) argument).size());
			break;
		case ANTISPAM_SAVE_RULE:
			// a rule of the list is replaced, any other one added
			if (settings().getList(SettingKey.antispamRules).contains(argument)) {
				settings().updateInList(SettingKey.antispamRules, (AntispamRule) argument);
			} else {
				settings().addToList(SettingKey.antispamRules, (AntispamRule) argument);
			}
			break;
		case ANTISPAM_DELETE_RULE:
			if (settings().getList(SettingKey.antispamRules).contains(argument)) {
				// The rule is removed by its id.
				settings().removeFromList(SettingKey.antispamRules, ((AntispamRule) argument).getId());
			}
			break;
		case ANTISPAM_GET_NEW_BLOCKED_COUNT:
			command.setResult(blocked.countSince(SettingsRegistry.get(HISTORY_SEEN)));
			break;
		case ANTISPAM_GET_LAST_COMUNICATION:
			sender.send(new Reply(ReplyCmdCode.ANTISPAM_GET_HISTORY_LAST, loadHistory(true)));
			break;
		case ANTISPAM_GET_HISTORY:
			sender.send(new Reply(ReplyCmdCode.ANTISPAM_GET_HISTORY_COMPLETE, loadHistory(false)));
			// Set only after the reply, so this fetch still shows its own new items. The new count
			// drops to 0 until more are blocked.
			SettingsRegistry.set(HISTORY_SEEN, Clock.currentTimeMillis());
			break;
		case PHONE_STATE_CALL_RINGING:
			HistoryItem call = block(HistoryItem.EntryKind.CALL, HistoryItem.CallDirection.IN, (String) argument, null);
			if (call != null) {
				// Only a blocked call is ended, and it is remembered so it can be cleared from the
				// call log later.
				CallLogHelper.endCall();
				endedCalls.add(call);
			}
			// True tells the caller the call was blocked.
			command.setResult(call != null);
			break;
		case PHONE_STATE_OUTGOING_CALL:
			command.setResult(block(HistoryItem.EntryKind.CALL, HistoryItem.CallDirection.OUT, (String) argument, null) != null);
			break;
		case PHONE_STATE_CALL_ENDED:
			// the calls ended here stay in the history as blocked, not in the phone's call log
			for (HistoryItem ended : endedCalls) {
				// The call log dates the call up to one minute earlier than the time it was
				// blocked here.
				CallLogHelper.deleteCallLogEntry(ended.getAddress(), ended.getTime() - CALL_START_MARGIN);
			}
			endedCalls.clear();
			break;
		case SYSTEM_BROADCAST_SMS_RECIEVED:
			SmsBody sms = (SmsBody) argument;
			// A null message is never blocked.
			command.setResult(sms != null && block(HistoryItem.EntryKind.SMS, HistoryItem.CallDirection.IN, sms.getAddress(), sms.getBody()) != null);
			break;
		case SYSTEM_BROADCAST_MMS_RECIEVED:
			for (SmsMmsHelper.MessageRecord mms : SmsMmsHelper.loadNewMms(seenMms)) {
				// Every MMS is remembered, blocked or not, and passed to the next lookup.
				seenMms.add(mms);
				if (block(HistoryItem.EntryKind.MMS, HistoryItem.CallDirection.IN, mms.getAddress(), null) != null) {
					SmsMmsHelper.deleteMessage(mms);
				}
			}
			break;
		default:
			break;
		}
		super.handleCommand(sender, command);
	}

	/** The owner's rules, in the order they were made. */
	private static LinkedList<AntispamRule> getRules(AntispamRule.RuleOwner owner) {
		LinkedList<AntispamRule> rules = new LinkedList<AntispamRule>();
		for (AntispamRule rule : settings().getList(SettingKey.antispamRules)) {
			if (rule.getOwner() == owner) {
				rules.add(rule);
			}
		}
		return rules;
	}

	/**
	 * The call or message, kept as blocked, when the rules block it, else null: a rule that allows
	 * it makes an exception to those that block it.
	 */
	private HistoryItem block(HistoryItem.EntryKind kind, HistoryItem.CallDirection direction, String number, String body) {
		// The item is filled in before the rules run, since they match on its kind, direction,
		// number and contact name.
		HistoryItem item = new HistoryItem();
		item.setKind(kind);
		item.setDirection(direction);
		item.setAddress(number);
		item.setBody(body);
		item.setContactName(StringMatcher.findContactName(ServiceLocator.get(EmsApplication.class).getContentResolver(), number));
		item.setDate(Clock.currentTimeMillis());
		item.setStatus(HistoryItem.ItemStatus.BLOCKED);
		Calendar now = Calendar.getInstance();
		boolean block = false;
		for (AntispamRule rule : settings().getList(SettingKey.antispamRules)) {
			if (rule.matches(item, now)) {
				if (!rule.isBlocked()) {
					// Any matching allow rule wins at once, whatever the order of the rules.
					return null;
				}
				block = true;
			}
		}
		// With no matching rule nothing is stored, and null is returned.
		if (block) {
			blocked.insert(item);
		}
		return block ? item : null;
	}

	/** The calls and messages of the phone's logs and those blocked, newest first; incoming ones only if asked. */
	private LinkedList<HistoryItem> loadHistory(boolean incomingOnly) {
		LinkedList<HistoryItem> items = blocked.loadAll();
		// 720 hours, that is 30 days.
		items.addAll(CallLogHelper.getRecentCalls(HISTORY_HOURS, -1, incomingOnly));
		items.addAll(SmsMmsHelper.loadSms(HISTORY_HOURS, -1, incomingOnly));
		items.addAll(SmsMmsHelper.loadMms(HISTORY_HOURS, -1, incomingOnly));
		if (incomingOnly) {
			// Also drops outgoing items that came from the blocked table.
			items.removeIf(item -> item.getDirection() == HistoryItem.CallDirection.OUT);
		}
		Collections.sort(items, new Comparator<HistoryItem>() {
			@Override
			public int compare(HistoryItem a, HistoryItem b) {
				// Newest first. Long.compare avoids the overflow that subtracting two times could
				// cause.
				return Long.compare(b.getTime(), a.getTime());
			}
		});
		return items;
	}
}
