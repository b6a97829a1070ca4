/*
 * Maps each item type to the one-byte code written in record headers and to a Java type.
 */
package unnamed;

public enum ItemType {
	INT(0, Integer.class),
	LONG(1, Long.class),
	STRING(2, String.class),
	BYTE_ARRAY(3, byte[].class),
	INT_ARRAY(4, int[].class),
	LONG_ARRAY(5, long[].class),
	STRING_ARRAY(6, String[].class),
	BOOLEAN(7, Boolean.class);
	
	private final int value;
	@SuppressWarnings("rawtypes")
	private final Class javaType;

	ItemType(int value, @SuppressWarnings("rawtypes") Class javaType) {
		this.value = value;
		this.javaType = javaType;
	}
	
	public int getValue() {
		return value;
	}
	
	/**
	 * An unknown code gives null, which makes the parsed record invalid.
	 */
	public static ItemType fromValue(int value) {
		ItemType result = null;
		
		for(ItemType t : ItemType.values()) {
			if(t.getValue() == value) {
				result = t;
				break;
			}
		}
		
		return  result;
	}
}
