package unnamed;

/**
 * A Google Play purchase as the activation server takes it: the signed purchase ticket and its
 * signature (fingerprint).
 */
public class MarketInfo {

	private final String ticket;
	private final String fingerprint;

	/**
	 * Both values are kept as given: neither is checked or parsed here, and null is kept too.
	 */
	public MarketInfo(String ticket, String fingerprint) {
		this.ticket = ticket;
		this.fingerprint = fingerprint;
	}

	public String getTicket() {
		return ticket;
	}

	public String getFingerprint() {
		return fingerprint;
	}
}
