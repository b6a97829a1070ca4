package unnamed;

/**
 * The user actions and failures the app tracks as analytics events.
 */
public enum AnalyticsAction {
	/**
	 * AnalyticsEvent records name() as its action, so renaming a constant changes the recorded
	 * text.
	 */
	ANTISPAM_BLOCK_LAST_COMMUNICATION,
	LOAD_SCANNER_FAILED,
	SEND_CUSTOMER_CARE_REQUEST
}
