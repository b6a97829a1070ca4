package unnamed;

/**
 * Zaregistruje handlery pro udalosti, ktere vzniklu v core modulu a musi je nekdo zachycotat
 */
public class CoreHandlerRegistrar implements Registrar {

	@Override
	public void register() {
		// The shared bus from ServiceLocator, so these handlers receive what is posted.
		EventBus eventBus = ServiceLocator.get(EventBus.class);
		eventBus.addHandler(new CoreEventHandler());
		eventBus.addHandler(new CoreStateHandler());
		eventBus.addHandler(new CoreTaskHandler());
	}

}
