/*
 * Reads typed values by numeric id from a byte array laid out by ItemWriter. The array is wrapped
 * in a ByteBuffer and split into ItemRecords on the first lookup, and that list is reused until
 * setData replaces the data. Every getter goes through getValue, which returns the stored value
 * only for a valid record with that id and the expected type, and the caller's default otherwise.
 */
package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;

public class ItemReader {

	private List<ItemRecord> items; 
	private ByteBuffer buffer;
	
	public ItemReader() {
	}
	
	public ItemReader(byte[] data) {
		buffer = ByteBuffer.wrap(data);
	}

	/**
	 * The cached record list is cleared, so the next lookup parses the new data.
	 */
	public void setData(byte[] data) {
		buffer = ByteBuffer.wrap(data);
		items = null;
	}
	
	/**
	 * Booleans are stored as INT items, and only the value 1 reads as true, so a stored 2 reads as
	 * false.
	 */
	public boolean getBoolean(int id, boolean defaultValue) {
		return getInt(id, (defaultValue)? 1 : 0) == 1;
	}
	
	/**
	 * A missing or mistyped item yields an empty array, not null.
	 */
	public byte[] getBytes(int id) {
		return (byte[])getValue(id, ItemType.BYTE_ARRAY, new byte[0]);
	}
	
	public int getInt(int id, int defaultValue) {
		return (Integer)getValue(id, ItemType.INT, defaultValue);
	}
	
	public long getLong(int id, long defaultValue) {
		return (Long)getValue(id, ItemType.LONG, defaultValue);
	}

	public String getString(int id, String defaultValue) {
		return (String)getValue(id, ItemType.STRING, defaultValue);
	}

	private Object getValue(int id, ItemType type, Object defaultValue) {
		ItemRecord record = findItem(id);

		if(record != null &&
		   record.isValid() &&
		   record.getType() == type) {

			switch(record.getType()) {
				case BOOLEAN:
					defaultValue = buffer.getInt(record.getDataOffset()) == 1;
					break;
				case INT:
					defaultValue = buffer.getInt(record.getDataOffset());
					break;
				case LONG:
					defaultValue = buffer.getLong(record.getDataOffset());
					break;
				case STRING:
					// The stored size counts the terminating zero byte, so size - 1 leaves it out;
					// absolute offsets index the wrapped array directly.
					defaultValue = new String(buffer.array(),
											  record.getDataOffset(), record.getSize() - 1);
					break;
				case BYTE_ARRAY:
					defaultValue = readBytes(record);
					break;
				case INT_ARRAY:
					defaultValue = readIntArray(record);
					break;
				case LONG_ARRAY:
					defaultValue = readLongArray(record);
					break;
				case STRING_ARRAY:
					defaultValue = readStringArray(record);
					break;
			}
		}
		
		return defaultValue;
	}
	
	private byte[] readBytes(ItemRecord record) {
		byte[] result = new byte[record.getSize()];
		
		((Buffer)buffer).mark();
		((Buffer)buffer).position(record.getDataOffset());
		// The position is moved only for this bulk read and is restored afterwards, so the
		// buffer's position is left unchanged.
		buffer.get(result);
		((Buffer)buffer).reset();
		
		return result;
	}
	
	private int[] readIntArray(ItemRecord record) {
		// A size that is not a multiple of 4 drops the trailing bytes; for example, size 10 gives
		// 2 ints.
		int length = record.getSize() / 4;
		int[] result = new int[length];
		
		for(int i = 0; i < length; ++i) {
			result[i] = buffer.getInt(record.getDataOffset() + i * 4);
		}
		
		return result;
	}
	
	private long[] readLongArray(ItemRecord record) {
		int length = record.getSize() / 8;
		long result[] = new long[length];
		
		for(int i = 0; i < length; ++i) {
			result[i] = buffer.getLong(record.getDataOffset() + i * 8);
		}
		
		return result;
	}
	
	private String[] readStringArray(ItemRecord record) {
		int size = record.getSize();
		if(size < 4) {
			return new String[0];
		}

		// The data starts with a 4-byte string count, and the strings follow from dataOffset + 4.
		int count = buffer.getInt(record.getDataOffset());
		int offset = record.getDataOffset() + 4;

		// every string takes at least its terminating zero byte
		if(count < 0 || count > size - 4) {
			return new String[0];
		}
		
		String result[] = new String[count];
		for(int i = 0; i < count; ++i) {
			// Each string ends at its zero byte or at the record's end, whichever comes first; the
			// offset then skips its encoded bytes plus the terminator, so "ab" advances it by 3.
			result[i] = readString(offset, record.getDataOffset() + size);
			offset += result[i].getBytes().length + 1;
		}
		
		return result;
	}

	private String readString(int start, int end) {
		int i = start;
		while(i < end && buffer.get(i) != 0) {
			++i;
		}
		
		return new String(buffer.array(), start, i - start);
	}
	
	private ItemRecord findItem(int id) {
		
		if(getItems() != null) {
			for(ItemRecord i : getItems()) {
				// When ids repeat, the first record with the id wins.
				if(i.getId() == id)  return i;
			}
		}
		
		return null;
	}
	
	private List<ItemRecord> getItems() {
		if(items == null && buffer != null) {
			items = ItemRecord.parseAll(buffer);
		}
		
		return items;
	}
	
}
