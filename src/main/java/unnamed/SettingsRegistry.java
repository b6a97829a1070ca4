package unnamed;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's settings by key, over the SettingsManager the core registers; tells listeners of
 * each change.
 */
public class SettingsRegistry {

	/**
	 * One list per key, made on the first addListener. Copy-on-write lets set walk a list while
	 * listeners are being added.
	 */
	private static final Map<SettingKey<?>, List<SettingChangeListener>> listeners = new ConcurrentHashMap<SettingKey<?>, List<SettingChangeListener>>();

	private static SettingsManager manager() {
		return ServiceLocator.get(SettingsManager.class);
	}

	public static <T> T get(SettingKey<T> key) {
		// cast passes null, and throws ClassCastException when the stored value is not of the
		// key's type.
		return key.getType().cast(manager().getSetting(key));
	}

	public static String getString(SettingKey<?> key) {
		Object value = get(key);
		return value == null ? null : value.toString();
	}

	/** Stores the value; when it differs from the old one, the key's listeners hear the change. */
	public static <T> void set(SettingKey<T> key, T value) {
		// Read before the put, so listeners get the value as it was.
		T oldValue = get(key);
		manager().putSetting(key, value);
		List<SettingChangeListener> keyListeners = listeners.get(key);
		// No call when the value is unchanged, null to null included; equals decides.
		if (keyListeners != null && (oldValue == null ? value != null : !oldValue.equals(value))) {
			for (SettingChangeListener listener : keyListeners) {
				listener.onSettingChanged(key, new SettingValue<T>(oldValue));
			}
		}
	}

	public static void addListener(SettingKey<?> key, SettingChangeListener listener) {
		// computeIfAbsent makes a key's list only once, even when two threads add at the same
		// time.
		listeners.computeIfAbsent(key, k -> new CopyOnWriteArrayList<SettingChangeListener>()).add(listener);
	}

	/** Every key that SettingKey declares. */
	public static Iterable<SettingKey> getKeys() {
		List<SettingKey> keys = new ArrayList<SettingKey>();
		for (Field field : SettingKey.class.getFields()) {
			try {
				// Only public fields of type SettingKey count; the rest are skipped.
				if (field.getType() == SettingKey.class) {
					keys.add((SettingKey) field.get(null));
				}
			} catch (IllegalAccessException e) {
				Logger.log(LogFlags.FLAG_ERROR, SettingsRegistry.class, new Object[]{e});
			}
		}
		return keys;
	}
}
