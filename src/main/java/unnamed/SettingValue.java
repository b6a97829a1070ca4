package unnamed;

/**
 * A setting's value as it was, handed to SettingChangeListener.
 */
public class SettingValue<T> {
	/**
	 * The value before the change; null when there was none.
	 */
	private final T value;

	public SettingValue(T value) {
		this.value = value;
	}

	public T getValue() {
		return value;
	}
}
