package unnamed;

/**
 * One call, SMS or MMS of the phone's history, as the call-log and SMS/MMS helpers read it.
 */
public class HistoryItem {

	public enum EntryKind {
		CALL, SMS, MMS
	}

	public enum CallDirection {
		IN, OUT
	}

	public enum ItemStatus {
		UNDEFINED, BLOCKED
	}

	private EntryKind kind;
	private CallDirection direction;
	private ItemStatus status;
	private String address;
	private String contactName;
	private long date;
	private String body;

	public EntryKind getKind() {
		return kind;
	}

	public void setKind(EntryKind kind) {
		this.kind = kind;
	}

	public CallDirection getDirection() {
		return direction;
	}

	public void setDirection(CallDirection direction) {
		this.direction = direction;
	}

	public ItemStatus getStatus() {
		return status;
	}

	public void setStatus(ItemStatus status) {
		this.status = status;
	}

	/** The phone number. */
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/** The contact's name, or null. */
	public String getName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	/** In milliseconds. */
	public long getTime() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	/** The message's text; null for a call. */
	public String getDetails() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}
}
