package unnamed;

/**
 * Runs the recovery process, where the core is registered but not started.
 */
public class RecoveryController {

	/**
	 * Only registers itself, so that ServiceLocator.get finds it.
	 */
	public void start() {
		ServiceLocator.register(RecoveryController.class, this);
		Logger.log(LogFlags.FLAG_INFO, RecoveryController.class, "recovery started");
	}
}
