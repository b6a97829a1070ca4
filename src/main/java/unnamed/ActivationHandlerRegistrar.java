/*
 * Adds an ActivationHandler and an ActivationStateHandler to the shared EventBus taken from
 * ServiceLocator when register runs.
 */
package unnamed;

public class ActivationHandlerRegistrar implements Registrar {

	public ActivationHandlerRegistrar() {
	}

	@Override
	public void register() {
		EventBus eb = ServiceLocator.get(EventBus.class);
		eb.addHandler(new ActivationHandler());
		eb.addHandler(new ActivationStateHandler());
	}


}
