package unnamed;

public class ProductHandlerRegistrar implements Registrar {

	@Override
	public void register() {

		EventBus eb = ServiceLocator.get(EventBus.class);
		// Registers the single product handler on the shared bus.
		eb.addHandler(new ProductHandler());
	}
}
