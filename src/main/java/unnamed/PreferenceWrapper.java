package unnamed;

import android.content.SharedPreferences;

import java.util.Map;

/**
 * Typed access to one SharedPreferences file. In batch mode (the default) every write is
 * committed at once; with batch mode off, writes collect in one editor that turning batch mode
 * back on commits.
 */
public class PreferenceWrapper {
	private final SharedPreferences prefs;
	/**
	 * Non-null only while batch mode is off. It gathers every write until setBatchMode(true)
	 * commits them together.
	 */
	private SharedPreferences.Editor pending;

	public PreferenceWrapper(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	public void setBatchMode(boolean batchMode) {
		// Turning batch mode on with nothing pending, or off while it is already off, changes
		// nothing.
		if (batchMode && pending != null) {
			pending.commit();
			pending = null;
		} else if (!batchMode && pending == null) {
			pending = prefs.edit();
		}
	}

	private SharedPreferences.Editor edit() {
		return pending != null ? pending : prefs.edit();
	}

	private void done(SharedPreferences.Editor editor) {
		// Writes to the pending editor wait for setBatchMode(true); any other editor is committed
		// now, synchronously.
		if (editor != pending) {
			editor.commit();
		}
	}

	/** The stored value, or the key's default, read as the key's type. */
	public Object getValue(SettingKey key) {
		Class<?> type = key.getType();
		// The default must be of the key's type. A stored value of another type makes the getter
		// throw ClassCastException.
		Object def = key.getDefault();
		if (type == Boolean.class) {
			return prefs.getBoolean(key.getKey(), (Boolean) def);
		} else if (type == Integer.class) {
			return prefs.getInt(key.getKey(), (Integer) def);
		} else if (type == Long.class) {
			return prefs.getLong(key.getKey(), (Long) def);
		}
		return prefs.getString(key.getKey(), (String) def);
	}

	/** Stores the value under the key by its type; null removes the key. */
	public void putValue(SettingKey key, Object value) {
		SharedPreferences.Editor editor = edit();
		// The value's runtime type picks the put. A Long stored under an Integer key makes
		// getValue throw on read.
		if (value instanceof Boolean) {
			editor.putBoolean(key.getKey(), (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key.getKey(), (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key.getKey(), (Long) value);
		} else if (value != null) {
			// Any other value, such as an enum, is stored as its toString text.
			editor.putString(key.getKey(), value.toString());
		} else {
			editor.remove(key.getKey());
		}
		done(editor);
	}

	public boolean contains(String key) {
		return prefs.contains(key);
	}

	public int getInt(String key, int defaultValue) {
		return prefs.getInt(key, defaultValue);
	}

	public String getString(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}

	public Map<String, ?> getAll() {
		return prefs.getAll();
	}

	public void putInt(String key, int value) {
		done(edit().putInt(key, value));
	}

	public void putLong(String key, long value) {
		done(edit().putLong(key, value));
	}

	public void putBoolean(String key, boolean value) {
		done(edit().putBoolean(key, value));
	}

	public void putString(String key, String value) {
		done(edit().putString(key, value));
	}

	public void remove(String key) {
		done(edit().remove(key));
	}

	public void clear() {
		done(edit().clear());
	}
}
