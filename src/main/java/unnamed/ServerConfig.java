package unnamed;

/**
 * The addresses of the vendor's servers, as the settings hold them.
 */
public class ServerConfig {

	/** Where support requests are posted. */
	public static String getSupportServer() {
		// Read through SettingsRegistry; the key's default is the vendor's address.
		return SettingsRegistry.get(SettingKey.supportServer);
	}
}
