package unnamed;

/**
 * Zaregistruje handlery pro udalosti, ktere vzniklu v core modulu a musi je nekdo zachycotat
 */
public class CoreHandlerRegistrar implements Registrar {

	@Override
	public void register() {
		// The bus is created here rather than taken from ServiceLocator, so these handlers are
		// added only to this instance.
		EventBus eventBus = new EventBus();
		eventBus.addHandler(new CoreEventHandler());
		eventBus.addHandler(new CoreStateHandler());
		eventBus.addHandler(new CoreTaskHandler());
	}

}
