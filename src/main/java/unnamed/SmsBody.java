package unnamed;

/**
 * The text of a received SMS, all its parts joined, and its sender.
 */
public class SmsBody {
	/**
	 * The text of every part of the message, joined.
	 */
	private final String body;
	/**
	 * The sender.
	 */
	private final String address;

	public SmsBody(String body, String address) {
		this.body = body;
		this.address = address;
	}

	public String getBody() {
		return body;
	}

	public String getAddress() {
		return address;
	}
}
