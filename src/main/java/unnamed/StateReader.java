package unnamed;

import android.os.Bundle;

import java.util.List;

/**
 * Reads what a StateWriter wrote; a missing key gives null, 0 or false.
 */
public class StateReader<K extends Enum<K>> {
	private final Bundle bundle;

	public StateReader(Bundle bundle) {
		this.bundle = bundle;
	}

	public String readString(K key) {
		// Keys are the enum constant names, so renaming a constant loses saved values.
		return bundle.getString(key.name());
	}

	public List<String> readStringList(K key) {
		return bundle.getStringArrayList(key.name());
	}

	public int readInt(K key) {
		return bundle.getInt(key.name());
	}

	public boolean readBoolean(K key) {
		return bundle.getBoolean(key.name());
	}

	public <E extends Enum<E>> E readEnum(K key, Class<E> type) {
		String name = bundle.getString(key.name());
		// valueOf throws IllegalArgumentException when the stored name is not a constant of type.
		return name == null ? null : Enum.valueOf(type, name);
	}
}
