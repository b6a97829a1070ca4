package unnamed;

/**
 * What the user did on a warned page. Stored by ordinal: keep the order.
 */
public enum UserAction {
	/**
	 * NONE is ordinal 0 and PROCEED_ANYWAY ordinal 1.
	 */
	NONE, PROCEED_ANYWAY
}
