package unnamed;

/**
 * A typed setting: the name it is stored under, the type of its value and its default.
 */
public class SettingKey<T> {

	public static final SettingKey<String> COUNTRY_CODE = new SettingKey<String>("COUNTRY_CODE", String.class, "");
	public static final SettingKey<String> LOCATION_CODE = new SettingKey<String>("LOCATION_CODE", String.class, "");
	public static final SettingKey<AntispamRule> antispamRules = new SettingKey<AntispamRule>("antispamRules", AntispamRule.class, null);
	public static final SettingKey<Boolean> SEND_ERROR_REPORTS = new SettingKey<Boolean>("SEND_ERROR_REPORTS", Boolean.class, false);
	public static final SettingKey<Boolean> cloudEnabled = new SettingKey<Boolean>("cloudEnabled", Boolean.class, false);
	public static final SettingKey<Boolean> cloudHashesCalculated = new SettingKey<Boolean>("cloudHashesCalculated", Boolean.class, false);
	public static final SettingKey<String> contactEmail = new SettingKey<String>("contactEmail", String.class, "");
	public static final SettingKey<Boolean> dumpLogEnabled = new SettingKey<Boolean>("dumpLogEnabled", Boolean.class, false);
	public static final SettingKey<String> installerCountry = new SettingKey<String>("installerCountry", String.class, "");
	public static final SettingKey<String> installerPackage = new SettingKey<String>("installerPackage", String.class, "");
	public static final SettingKey<Long> ratingDueTime = new SettingKey<Long>("ratingDueTime", Long.class, 0L);
	public static final SettingKey<Integer> ratingPromptCount = new SettingKey<Integer>("ratingPromptCount", Integer.class, 0);
	public static final SettingKey<Integer> ratingState = new SettingKey<Integer>("ratingState", Integer.class, 0);
	public static final SettingKey<Boolean> sendEnabled = new SettingKey<Boolean>("sendEnabled", Boolean.class, false);

	private final String key;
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

	@Override
	public String toString() {
		return key;
	}
}
