package unnamed;

/**
 * A start-up hook that CoreModule runs once the buses are registered.
 */
public interface Registrar {
	/**
	 * CoreModule runs this after the buses exist, so it can use them.
	 */
	void register();
}
