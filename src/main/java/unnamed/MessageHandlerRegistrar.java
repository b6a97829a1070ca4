package unnamed;

/**
 * Zaregistruje handlery pro udalosti, ktere vzniklu v messages modulu a musi je nekdo zachycotat
 */
public class MessageHandlerRegistrar implements Registrar {

	@Override
	public void register() {
		EventBus eventBus = ServiceLocator.get(EventBus.class);

		eventBus.addHandler(new MessageCenter());
	}
}
