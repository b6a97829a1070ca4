package unnamed;

/**
 * The user actions the app tracks.
 */
public enum AnalyticsAction {
	ANTISPAM_BLOCK_LAST_COMMUNICATION
}
