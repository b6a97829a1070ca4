package unnamed;

/**
 * A callback that is run by calling it.
 */
public abstract class BaseCallback {

	/**
	 * Runs on the caller's thread; each subclass supplies the work.
	 */
	public abstract void call();
}
