package unnamed;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes state into a Bundle under the names of enum keys.
 */
public class StateWriter<K extends Enum<K>> {
	private final Bundle bundle;

	public StateWriter() {
		this(new Bundle());
	}

	public StateWriter(Bundle bundle) {
		this.bundle = bundle;
	}

	public Bundle getBundle() {
		return bundle;
	}

	public void write(K key, String value) {
		bundle.putString(key.name(), value);
	}

	public void write(K key, List<String> value) {
		// Copied into an ArrayList, which putStringArrayList needs; later changes to value do not
		// reach the bundle.
		bundle.putStringArrayList(key.name(), value == null ? null : new ArrayList<String>(value));
	}

	public void write(K key, int value) {
		bundle.putInt(key.name(), value);
	}

	public void write(K key, boolean value) {
		bundle.putBoolean(key.name(), value);
	}

	public void write(K key, Enum<?> value) {
		// Stored by name, so StateReader.readEnum reads it back with valueOf.
		bundle.putString(key.name(), value == null ? null : value.name());
	}
}
