package unnamed;

/**
 * A module's answer to COMMON_GET_MODULE_STATUS.
 */
public enum ModuleStatus {
	DEFAULT, BUY, DISABLED, ATTENTION_REQUIRED, MAXIMUM_PROTECTION, TURNED_OFF, FORCED_PAUSE, BACKGROUND_PROGRESS,
	BACKGROUND_PROGRESS_ATTENTION_REQUIRED;

	public boolean isActive() {
		// Every status not listed here counts as active, including any added later.
		return this != DEFAULT && this != BUY && this != DISABLED && this != TURNED_OFF;
	}
}
