package unnamed;

/**
 * A typed setting: the name it is stored under, the type of its value and its default.
 */
public class SettingKey<T> {

	/**
	 * Text keys default to the empty string rather than null.
	 */
	public static final SettingKey<String> COUNTRY_CODE = new SettingKey<String>("COUNTRY_CODE", String.class, "");
	public static final SettingKey<String> INSTALLATION_ID = new SettingKey<String>("INSTALLATION_ID", String.class, "");
	public static final SettingKey<String> LICENSE_FILE = new SettingKey<String>("LICENSE_FILE", String.class, "");
	public static final SettingKey<String> LICENSE_PASSWORD = new SettingKey<String>("LICENSE_PASSWORD", String.class, "");
	public static final SettingKey<String> LICENSE_TYPE = new SettingKey<String>("LICENSE_TYPE", String.class, "");
	public static final SettingKey<String> LICENSE_USERNAME = new SettingKey<String>("LICENSE_USERNAME", String.class, "");
	public static final SettingKey<String> LOCATION_CODE = new SettingKey<String>("LOCATION_CODE", String.class, "");
	/**
	 * This is the only key whose default is null.
	 */
	public static final SettingKey<AntispamRule> antispamRules = new SettingKey<AntispamRule>("antispamRules", AntispamRule.class, null);
	public static final SettingKey<Boolean> SEND_ERROR_REPORTS = new SettingKey<Boolean>("SEND_ERROR_REPORTS", Boolean.class, false);
	public static final SettingKey<AccessLevel> accessLevel = new SettingKey<AccessLevel>("accessLevel", AccessLevel.class, AccessLevel.USER);
	/**
	 * The server keys default to the vendor's addresses, and ServerConfig reads them through the
	 * settings.
	 */
	public static final SettingKey<String> activationServer = new SettingKey<String>("activationServer", String.class, "http://activation.vendor.example/activation");
	public static final SettingKey<Long> antiphishingHistoryViewTime = new SettingKey<Long>("antiphishingHistoryViewTime", Long.class, 0L);
	public static final SettingKey<Boolean> cloudEnabled = new SettingKey<Boolean>("cloudEnabled", Boolean.class, false);
	public static final SettingKey<Boolean> cloudHashesCalculated = new SettingKey<Boolean>("cloudHashesCalculated", Boolean.class, false);
	public static final SettingKey<String> contactEmail = new SettingKey<String>("contactEmail", String.class, "");
	public static final SettingKey<Boolean> dumpLogEnabled = new SettingKey<Boolean>("dumpLogEnabled", Boolean.class, false);
	public static final SettingKey<String> installerCountry = new SettingKey<String>("installerCountry", String.class, "");
	public static final SettingKey<String> installerPackage = new SettingKey<String>("installerPackage", String.class, "");
	/**
	 * Time and count keys default to 0.
	 */
	public static final SettingKey<Long> ratingDueTime = new SettingKey<Long>("ratingDueTime", Long.class, 0L);
	public static final SettingKey<Integer> ratingPromptCount = new SettingKey<Integer>("ratingPromptCount", Integer.class, 0);
	public static final SettingKey<String> reportServer = new SettingKey<String>("reportServer", String.class, "http://reports.vendor.example/charon");
	public static final SettingKey<Integer> ratingState = new SettingKey<Integer>("ratingState", Integer.class, 0);
	public static final SettingKey<String> supportServer = new SettingKey<String>("supportServer", String.class, "http://go.vendor.example/supportrequest");
	public static final SettingKey<String> versionServer = new SettingKey<String>("versionServer", String.class, "http://go.vendor.example/versioncheckxml");
	public static final SettingKey<String> updateServer = new SettingKey<String>("updateServer", String.class, "http://update.vendor.example/mobile/ad2");
	public static final SettingKey<Long> virusDbUpdateTime = new SettingKey<Long>("virusDbUpdateTime", Long.class, 0L);
	/** How long, in milliseconds, a purchase call waits for the store's answer. */
	public static final SettingKey<Long> billingTimeout = new SettingKey<Long>("billingTimeout", Long.class, 120000L);
	public static final SettingKey<Boolean> sendEnabled = new SettingKey<Boolean>("sendEnabled", Boolean.class, false);
	public static final SettingKey<String> webBuyLicenseUrl = new SettingKey<String>("webBuyLicenseUrl", String.class, "http://shop.vendor.example/buy");
	public static final SettingKey<String> webRenewLicenseUrl = new SettingKey<String>("webRenewLicenseUrl", String.class, "http://shop.vendor.example/renew");

	private final String key;
	/**
	 * type lets a stored value be read back as T, since generics are erased at run time.
	 */
	private final Class<T> type;
	private final T defaultValue;

	public SettingKey(String key, Class<T> type, T defaultValue) {
		this.key = key;
		this.type = type;
		this.defaultValue = defaultValue;
	}

	public String getKey() {
		return key;
	}

	public Class<T> getType() {
		return type;
	}

	public T getDefault() {
		return defaultValue;
	}

	/**
	 * A key prints as its stored name, so logs and string joins show that name.
	 */
	@Override
	public String toString() {
		return key;
	}
}
