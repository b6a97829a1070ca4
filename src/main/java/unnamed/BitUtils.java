package unnamed;

/**
 * Helper class which provide easy manipulation bits opereation and checks
 */
public class BitUtils
{
	public static int flags = 0;

	/**
	 * Example: value 6 with mask 2 gives 6 when set is true and 4 when it is false.
	 */
	public static int setOrClearBits(final int value, final int mask, final boolean set)
	{
		return set ? value | mask : value & (~mask);
	}

	public static boolean intersects(final int value, final int intersection)
	{
		return (value & intersection) != 0;
	}
}
