/*
 * Parses one record header from a ByteBuffer: a 4-byte id, a 1-byte type code and a 4-byte size,
 * with the data starting right after those 9 bytes. Each field is read only when it fits inside
 * the limit, so a truncated record keeps -1 or null and reports itself invalid. parseAll walks
 * records back to back from the buffer's position, stopping at the limit or at the first invalid
 * record.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class ItemRecord {

	private ByteBuffer buffer;
	private int offset;
	
	private int id;
	private ItemType type;
	private int size;
	private int dataOffset;
	
	private ItemRecord() {
		id = -1;
		type = null;
		size = -1;
		dataOffset = -1;
	}
	
	public static ItemRecord parse(ByteBuffer buffer, int offset) {
		ItemRecord result = new ItemRecord();
		result.buffer = buffer;
		result.offset = offset;
		result.readFields();
		
		return result;
	}
	
	public static List<ItemRecord> parseAll(ByteBuffer buffer) {
		List<ItemRecord> result = new ArrayList<ItemRecord>();
		
		int offset = buffer.position();
		while(offset < buffer.limit()) {
			ItemRecord item = parse(buffer, offset);
			if(item.isValid() == false) {
				break;
			}
			
			// The next header starts right after this record's data; for example, offset 0 with
			// size 4 gives data at 9 and the next record at 13.
			offset = item.getDataOffset() + item.getSize();
			result.add(item);
		}
		
		return result;
	}
	
	public boolean isValid() {
		return id > -1 &&
			   type != null &&
			   size > -1 &&
			   dataOffset > -1;
	}

	public int getId() {
		return id;
	}
	
	public ItemType getType() {
		return type;
	}
	
	public int getSize() {
		return size;
	}
	
	public int getDataOffset() {
		return dataOffset;
	}

	private void readFields() {
		readId();
		readType();
		readSize();
		readDataOffset();
	}
	
	private void readId() {
		if(isInBounds(offset, 4)) {
			id = buffer.getInt(offset);
		}
	}

	private void readType() {
		int position = offset + 4;

		if(isInBounds(position, 1)) {
			type = ItemType.fromValue(buffer.get(position));
		}
	}
	
	private void readSize() {
		int position = offset + 4 + 1;

		if(isInBounds(position, 4)) {
			size = buffer.getInt(position);
		}
	}
	
	private void readDataOffset() {
		int position = offset + 4 + 1 + 4;

		// Rejects data that would run past the limit; a size still at -1 because it was never read
		// also fails this check.
		if(isInBounds(position, size)) {
			dataOffset = position; 
		}
	}
	
	private boolean isInBounds(int offset, int size) {
		return buffer != null && offset >= 0 && size >= 0 && offset <= buffer.limit() - size;
	}

}
