package unnamed;

/**
 * One setting to export: its stored name, value type and value.
 */
public class SettingEntry {
	private final String key;
	private final Class<?> type;
	private final Object value;

	/**
	 * The values are kept as given; nothing checks that value is of the given type.
	 */
	public SettingEntry(String key, Class<?> type, Object value) {
		this.key = key;
		this.type = type;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public Class<?> getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}
}
