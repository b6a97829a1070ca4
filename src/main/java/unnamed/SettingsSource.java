package unnamed;

/**
 * Hands a parsed ConfigStore to the item that reads itself from it.
 */
public interface SettingsSource {
	/**
	 * The parsed store the reading item takes its values from.
	 */
	ConfigStore getStore();
}
