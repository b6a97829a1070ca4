/*
 * Adds a new ProductHandler to the shared EventBus from ServiceLocator.
 */
package unnamed;

public class ProductHandlerRegistrar implements Registrar {

	@Override
	public void register() {

		ServiceLocator.get(EventBus.class).addHandler(new ProductHandler());
	}
}
