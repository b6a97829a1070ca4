package unnamed;

/**
 * Works out a status code for a result.
 */
public interface StatusResolver {

	/**
	 * The status code that belongs to the given result.
	 */
	int getStatusCode(Object result);
}
