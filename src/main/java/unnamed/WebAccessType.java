package unnamed;

/**
 * Whether a web page was let through or blocked. Stored by ordinal: keep the order.
 */
public enum WebAccessType {
	/**
	 * WebHistoryEntry keeps this ordinal as its type, so new values go last.
	 */
	ALLOWED, BLOCKED
}
