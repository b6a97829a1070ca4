package unnamed;

/**
 * Result codes from various requests and actions
 * 
 */
public interface ResultCodes
{
	/**
	 * NO_VALUE is negative so it never collides with the other codes.
	 */
	int NO_VALUE = -1;
	int ZERO = 0;
	int ONE = 1;
	int THREE = 3;
	int FOUR = 4;

	int CODE_181 = 181;
	int CODE_182 = 182;
	int CODE_183 = 183;
}
