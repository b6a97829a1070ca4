package unnamed;

/**
 * Safely parsing string to another data types and avoid exceptions
 *
 */
public class SafeParser
{
	/**
	 * Returns defaultValue for null, non-numeric, padded or out-of-range text such as "12a", " 5"
	 * or "3000000000".
	 */
	public static int parseIntOrDefault(final String str, final int defaultValue)
	{
		int result = defaultValue;
		if (str != null)
		{
			try
			{
				result = Integer.valueOf(str);
			}
			catch(NumberFormatException ex)
			{
			}
		}
		return result;
	}
}
