package unnamed;

/**
 * Told whether a form is filled in, each time it is checked.
 */
public interface ValidationListener {
	/**
	 * filledIn may repeat the previous value; a call does not mean a change.
	 */
	void onValidationChanged(boolean filledIn);
}
