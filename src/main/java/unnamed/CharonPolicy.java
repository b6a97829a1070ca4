package unnamed;

/**
 * Whether reports and files may be sent to the vendor: while sending is enabled.
 */
public class CharonPolicy {

	public static boolean isAllowed() {
		// Reads the setting on every call, so a change takes effect at the next check.
		return SettingsRegistry.get(SettingKey.sendEnabled);
	}
}
