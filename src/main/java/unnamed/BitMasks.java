package unnamed;

/**
 * Bit mask constants; MASK_ALL covers the low six bits.
 */
public interface BitMasks {

	/** no mask definied */
	public static final int MASK_NONE = 0;

	/** mask A */
	public static final int MASK_A = 1 << 1;

	/** all masks */
	public static final int MASK_ALL = 0x3F;
}
