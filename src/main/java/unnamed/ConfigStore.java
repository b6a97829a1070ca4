package unnamed;

import java.util.LinkedList;
import java.util.List;

@LogCategory(value = 64)
public class ConfigStore {
    /**
     * Key layout: bits 24-31 hold the type, bits 16-23 the flags, bits 0-15 the key id. Type 0 is
     * string, 1 is int/boolean, 2 is long.
     */
    public static class Entry {
        private long key;
        private Object value;

        public Entry(long k, Object v) {
            key = k;
            value = v;
        }

        public long getKey() {
            return key;
        }

        public Object getValue() {
            return value;
        }

        public int getKeyId() {
            return (int) (key & 0xffff);
        }

        public int getType() {
            return (int) ((key & 0xff000000) >>> 24);
        }

        /**
         * hashCode is not overridden, so Entry must not be used as a hash key. value must be
         * non-null, or equals throws.
         */
        @Override
        public boolean equals(Object o) {
            if (this != o) {
                if (!(o instanceof Entry)) return false;
                Entry otherEntry = (Entry) o;
                return ((key == otherEntry.key) && (value.equals(otherEntry.value)));
            }
            return true;
        }
    }

    private LinkedList<Entry> entries;
    private boolean locked = false;
    
    @Override
    public Object clone() throws CloneNotSupportedException {
	// Returns a shallow copy: the entries are shared with the original.
	return copy();
    }

    public ConfigStore() {
        entries = new LinkedList<Entry>();
    }

    /**
     * Keeps the caller's list itself, not a copy.
     */
    public ConfigStore(LinkedList<Entry> entries) {
        this.entries = entries;
    }

    public LinkedList<Entry> getEntries() {
        return entries;
    }

    /**
     * The first entry with a matching key id decides. A type mismatch logs and returns null
     * instead of searching on.
     */
    private Object getValue(short key, byte type) {
        for (Entry currentEntry : entries) {
            if (currentEntry.getKeyId() == (key & 0xffff)) {
                if (currentEntry.getType() == type) {
                    return currentEntry.getValue();
                } else {
                    Logger.log(LogFlags.FLAG_ERROR, ConfigStore.class, new Object[]{"${167}", key, "${168}",
                            type, "${169}", currentEntry.getKey()});
                    return null;
                }
            }
        }

        return null;
    }

    private void putValue(short key, byte type, byte flags, Object value) {
        // A locked store only logs; the write still goes ahead.
        checkNotLocked();

        for (Entry entry : entries) {
            if (entry.getKeyId() == (key & 0xffff)) {
                if (entry.getType() == type) {
                    // if config store contains entry, we delete it
                    entries.remove(entry);
                } else {
                    Logger.log(LogFlags.FLAG_ERROR, ConfigStore.class, new Object[]{"${170}", key, "${171}",
                            type, "${172}"});
                }

                break;
            }
        }

        // A null value removes the old entry only, so putString(key, null) clears the key.
        if (value != null) {
            // Example: type 2, flags 1, key 0x0005 gives 0x02010005. The key id is taken
            // unsigned, so ids from 0x8000 up keep the type and flag bits.
            entries.add(new Entry((long) type << 24 | (long) flags << 16 | (key & 0xffff), value));

        }
    }

    private LinkedList<String> getStringList(short key, byte type) {
        LinkedList<String> list = new LinkedList<String>();

        for (Entry entry : entries) {
            if (entry.getKeyId() == (key & 0xffff)) {
                if (entry.getType() == type) {
                    list.add((String) entry.getValue());
                } else {
                    Logger.log(LogFlags.FLAG_ERROR, ConfigStore.class, new Object[]{"${173}", key, "${174}",
                            type, "${175}", entry.getKey()});
                }
            }
        }

        return list;
    }

    public String getString(short key) {
        return (String) getValue(key, (byte) 0);
    }

    public boolean getBoolean(short key) {
        Integer value = (Integer) getValue(key, (byte) 1);
        // Booleans share type 1 with ints; only a stored value equal to TRUE (1) reads as true.
        return (value != null) ? (value == StoreSerializer.TRUE ? true : false) : false;
    }

    public int getInt(short key) {
        Integer value = (Integer) getValue(key, (byte) 1);
        return value != null ? value : 0;
    }

    public long getLong(short key) {
        Long value = (Long) getValue(key, (byte) 2);
        return value != null ? value : 0;
    }

    public LinkedList<String> getStringValues(short key) {
        return getStringList(key, (byte) 0);
    }

    public void putString(short key, String value) {
        putValue(key, (byte) 0, (byte) 1, value);
    }

    public void putBoolean(short key, boolean value) {
        putValue(key, (byte) 1, (byte) 1, value ? StoreSerializer.TRUE : StoreSerializer.FALSE);
    }

    public void putInt(short key, int value) {
        putValue(key, (byte) 1, (byte) 1, value);
    }

    public void putLong(short key, long value) {
        putValue(key, (byte) 2, (byte) 1, value);
    }

    public void remove(short key) {
        checkNotLocked();

        for (int i = entries.size() - 1; i >= 0; i--) {
            if (entries.get(i).getKeyId() == (key & 0xffff)) {
                entries.remove(i);
            }
        }
    }

    /**
     * List items are stored as separate type-0, flag-1 entries under one key id; getStringValues
     * gathers them in order.
     */
    public void putStringList(short key, List<String> values) {
        // remove old entries of this key
        remove(key);

        // add new entries
        if (values != null) {
            for (String value : values) {
                entries.add(new Entry(0x10000L | (key & 0xffff), value));
            }
        }
    }

    private void checkNotLocked() {
        if (locked) {
            Logger.log(LogFlags.FLAG_ERROR, ConfigStore.class, new Object[]{"${176}"});
        }
    }

    public void lock() {
        locked = true;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Entry objects are shared, not cloned; the copy starts unlocked.
     */
    public ConfigStore copy() {
        ConfigStore copy = new ConfigStore();

        for (Entry entry : entries) {
            copy.getEntries().add(entry);
        }

        return copy;
    }

    /**
     * Compares as multisets only loosely: order is ignored, and duplicates match the same entry
     * again.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof ConfigStore)) {
            return false;
        }

        LinkedList<Entry> otherEntries = ((ConfigStore) o).getEntries();

        if (otherEntries.size() != entries.size()) {
            return false;
        }

        for (Entry entry : entries) {
            boolean found = false;
            for (Entry otherEntry : otherEntries) {
                if (otherEntry.equals(entry)) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                return false;
            }
        }

        return true;
    }

}
