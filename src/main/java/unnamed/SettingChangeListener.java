package unnamed;

/**
 * Hears a setting change; the old value comes with it, the new one is read from SettingsRegistry.
 */
public interface SettingChangeListener {
	/**
	 * The key is wildcard-typed, so one listener may hear changes to any setting.
	 */
	void onSettingChanged(SettingKey<?> key, SettingValue<?> oldValue);
}
