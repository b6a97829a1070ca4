package unnamed;

/**
 * Simple precondition checks which log a failed check instead of throwing
 */
public class Preconditions
{
	/**
	 * Never throws. Execution continues, so callers must still cope with the null themselves.
	 */
	public static void checkNotNull(Object obj)
	{
		if (obj == null)
		{
			Logger.log(LogFlags.FLAG_ERROR, Preconditions.class, new Object[]{"${281}"});
		}
	}

	public static String nullToEmpty(String str)
	{
	    return str == null ? "" : str;
	}

	public static void checkTrue(boolean expr)
	{
		if (!expr)
		{
			Logger.log(LogFlags.FLAG_ERROR, Preconditions.class, new Object[]{"${282}"});
		}
	}
}
