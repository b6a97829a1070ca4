/*
 * Adds a ProtectionStateHandler to the shared EventBus, switching it on first when ProductSettings
 * enables protection state.
 */
package unnamed;

public class ProtectionStateHandlerRegistrar implements Registrar {

	@Override
	public void register() {
		EventBus eventBus = ServiceLocator.get(EventBus.class);

		ProtectionStateHandler protectionStateHandler = new ProtectionStateHandler();

		ProductSettings settings = ProductSettings.getInstance();
		// When the setting is off, setEnabled is not called and the handler keeps its default.
		if (settings.protectionStateEnabled) protectionStateHandler.setEnabled(true);

		eventBus.addHandler(protectionStateHandler);
	}
}
