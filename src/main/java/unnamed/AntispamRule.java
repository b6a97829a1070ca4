package unnamed;

import android.telephony.PhoneNumberUtils;

import com.quanorix.ems2.core.EmsApplication;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * A rule of the antispam: whom it covers (its priority is its RuleType's), whether it blocks or
 * allows them, on which channels and, unless it ignores date and time, on which days and hours.
 * Kept in the list setting SettingKey.antispamRules.
 */
public class AntispamRule extends SettingItem {

	/** Who made the rule: the user, or the administrator of the device. */
	public enum RuleOwner {
		USER, ADMIN
	}

	private RuleOwner owner = RuleOwner.USER;
	private String personName = "";
	private List<String> phoneNumbers = new LinkedList<String>();
	/**
	 * The default 3 is the type that matches the listed phone numbers.
	 */
	private int priority = 3;
	private boolean blocked = true;
	/** 1 SMS, 2 MMS, 4 incoming calls, 8 outgoing calls. */
	private int applyToMask = 15;
	private boolean ignoreDateTime = true;
	/** One bit a day, Sunday first (bit Calendar.DAY_OF_WEEK - 1). */
	private int daysMask = 127;
	/** Minutes after midnight; a window whose end comes before its start runs over midnight. */
	private int fromTime = 0;
	/**
	 * 1439, that is 23:59.
	 */
	private int toTime = 23 * 60 + 59;
	private int contactGroupId;

	public RuleOwner getOwner() {
		return owner;
	}

	public void setOwner(RuleOwner owner) {
		this.owner = owner;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	public List<String> getPhoneNumbers() {
		return phoneNumbers;
	}

	public void setPhoneNumbers(List<String> phoneNumbers) {
		this.phoneNumbers = phoneNumbers;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	/** The rule's type, stored as its priority. */
	public int getRuleType() {
		return priority;
	}

	public boolean isBlocked() {
		return blocked;
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	public int getApplyToMask() {
		return applyToMask;
	}

	public void setApplyToMask(int applyToMask) {
		this.applyToMask = applyToMask;
	}

	public boolean isIgnoreDateTime() {
		return ignoreDateTime;
	}

	public void setIgnoreDateTime(boolean ignoreDateTime) {
		this.ignoreDateTime = ignoreDateTime;
	}

	public int getDaysMask() {
		return daysMask;
	}

	public void setDaysMask(int daysMask) {
		this.daysMask = daysMask;
	}

	public int getFromTime() {
		return fromTime;
	}

	public void setFromTime(int fromTime) {
		this.fromTime = fromTime;
	}

	public int getToTime() {
		return toTime;
	}

	public void setToTime(int toTime) {
		this.toTime = toTime;
	}

	/** No group is 0. */
	public void setContactGroup(ContactGroup group) {
		// 0 means the rule has no group.
		contactGroupId = group == null ? 0 : group.getId();
	}

	public int getContactGroupId() {
		return contactGroupId;
	}

	/**
	 * True when the rule covers the call or message (its name set when its number is a contact's)
	 * at the given time: its channel, unless date and time are ignored its day and minute, and its
	 * sender.
	 */
	public boolean matches(HistoryItem item, Calendar time) {
		int channel = item.getKind() == HistoryItem.EntryKind.CALL ? (item.getDirection() == HistoryItem.CallDirection.OUT ? 8 : 4)
				: item.getKind() == HistoryItem.EntryKind.SMS ? 1 : 2;
		int minute = time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE);
		// A window from 1320 to 360 (22:00 to 06:00) includes 1380 (23:00) and excludes 420
		// (07:00).
		boolean inWindow = fromTime <= toTime ? minute >= fromTime && minute <= toTime : minute >= fromTime || minute <= toTime;
		if ((applyToMask & channel) == 0
				|| !ignoreDateTime && ((daysMask & 1 << time.get(Calendar.DAY_OF_WEEK) - 1) == 0 || !inWindow)) {
			return false;
		}
		String number = item.getAddress();
		// Both a null and an empty number count as anonymous.
		boolean anonymous = StringUtils.isEmpty(number);
		switch (priority) {
		// 0 matches a known number that is not a contact, 1 a contact, 2 an anonymous caller.
		case 0:
			return !anonymous && item.getName() == null;
		case 1:
			return item.getName() != null;
		case 2:
			return anonymous;
		case 3:
			for (String ruleNumber : phoneNumbers) {
				if (!anonymous && PhoneNumberUtils.compare(ruleNumber, number)) {
					return true;
				}
			}
			return false;
		// 4 and any value not listed fall to default and match everyone.
		case 5:
			return !anonymous && ContactGroup.hasMember(ServiceLocator.get(EmsApplication.class).getContentResolver(), contactGroupId, number);
		default:
			return true;
		}
	}

	@Override
	public void readFrom(SettingsSource source) {
		ConfigStore store = source.getStore();
		// Keys 1 to 11 must match those in writeTo. The owner is stored as its ordinal.
		owner = RuleOwner.values()[store.getInt((short) 1)];
		personName = store.getString((short) 2);
		phoneNumbers = store.getStringValues((short) 3);
		priority = store.getInt((short) 4);
		blocked = store.getBoolean((short) 5);
		applyToMask = store.getInt((short) 6);
		ignoreDateTime = store.getBoolean((short) 7);
		daysMask = store.getInt((short) 8);
		fromTime = store.getInt((short) 9);
		toTime = store.getInt((short) 10);
		contactGroupId = store.getInt((short) 11);
	}

	@Override
	public void writeTo(Visitable visitor) {
		ConfigStore store = new ConfigStore();
		store.putInt((short) 1, owner.ordinal());
		// the store writes no null
		store.putString((short) 2, personName == null ? "" : personName);
		store.putStringList((short) 3, phoneNumbers);
		store.putInt((short) 4, priority);
		store.putBoolean((short) 5, blocked);
		store.putInt((short) 6, applyToMask);
		store.putBoolean((short) 7, ignoreDateTime);
		store.putInt((short) 8, daysMask);
		store.putInt((short) 9, fromTime);
		store.putInt((short) 10, toTime);
		store.putInt((short) 11, contactGroupId);
		visitor.write(store);
	}
}
