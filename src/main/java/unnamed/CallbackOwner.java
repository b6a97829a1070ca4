package unnamed;

/**
 * What an OwnerCallback forwards to.
 */
public interface CallbackOwner {

	/**
	 * Takes no arguments: the owner learns only that the callback ran.
	 */
	void onCallback();
}
