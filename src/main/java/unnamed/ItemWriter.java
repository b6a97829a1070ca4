/*
 * Builds a byte array of records in the layout that ItemRecord parses: a 4-byte big-endian id, a
 * type byte, a 4-byte size, then the data. Each put method appends one record and returns this for
 * chaining.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ItemWriter {

	private ByteArrayOutputStream out;
	private Set<Integer> ids;
	
	public ItemWriter() {
		out = new ByteArrayOutputStream();
		ids = new HashSet<Integer>();
	}
	
	public byte[] toByteArray() {
		return out.toByteArray();
	}
	
	public ItemWriter putBoolean(int id, boolean value) {
		// Stored as an INT of 1 or 0, which getBoolean reads back.
		putInt(id, (value)? 1: 0);

		return this;
	}
	
	public ItemWriter putBytes(int id, byte[] value) {
		writeHeader(id, ItemType.BYTE_ARRAY);
		writeInt(value.length);
		writeBytes(value);

		return this;
	}

	public ItemWriter putInt(int id, int value) {
		writeHeader(id, ItemType.INT);
		writeInt(4);
		writeInt(value);
		
		return this;
	}

	public ItemWriter putString(int id, String value) {
		writeHeader(id, ItemType.STRING);

		byte[] bytes = null;
		int length = 0;
		if(value != null) {
			bytes = value.getBytes();
			length = bytes.length;
		}
		
		// The size counts the appended terminating zero, so a null string is written as that zero
		// alone, with size 1.
		writeInt(++length);
		writeBytes(bytes);
		writeBytes(new byte[] { 0 });
		
		return this;
	}

	public ItemWriter putStringArray(int id, String[] values) {
		writeHeader(id, ItemType.STRING_ARRAY);

		// The size covers the 4-byte count plus each non-null string's bytes and terminator; for
		// example, {"ab", null, "c"} gives 4 + 3 + 2 = 9 with a count of 2.
		int length = 4;
		int count = 0;
		for(String s : values) {
			if(s == null) continue;
			length += s.getBytes().length + 1;
			++count;
		}

		writeInt(length);
		writeInt(count);
		for(String s : values) {
			if(s == null) continue;
			writeBytes(s.getBytes());
			writeBytes(new byte[]{ 0 });
		}

		return this;
	}
	
	public ItemWriter putStringMap(int idKey, int idValue, Map<String, String> values) {
		String[] keys = new String[values.size()];
		String[] value = new String[values.size()];
		
		// Keys and values fill their arrays in the same iteration order, so index i pairs them.
		int i = 0;
		for(Map.Entry<String, String> entry : values.entrySet()) {
			keys[i] = entry.getKey();
			value[i] = entry.getValue();
			++i;
		}

		putStringArray(idKey, keys);
		putStringArray(idValue, value);
		
		return this;
	}

	private void writeHeader(int id, ItemType type) {
		registerId(id);
		out.write(type.getValue());
	}
	
	private void registerId(int id) {
		if(ids.contains(id)) {
			// A repeated id is only logged and is still written; the reader returns its first
			// record.
			Logger.log(LogFlags.FLAG_SILENT, "Item with this id is already stored");
		}
		
		ids.add(id);
		writeInt(id);
	}
	
	private void writeInt(int value) {
		byte[] bytes = toBytes(value);
		out.write(bytes, 0, bytes.length);
	}
	
	private void writeBytes(byte[] bytes) {
		if(bytes != null) {
			out.write(bytes, 0, bytes.length);
		}
	}
	
	private static byte[] toBytes(int value) {
		// ByteBuffer writes big-endian by default, which matches ItemReader's default byte order.
		return ByteBuffer.allocate(4).putInt(value).array();
	}
}
