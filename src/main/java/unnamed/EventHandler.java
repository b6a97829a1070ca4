package unnamed;

/**
 * Receives what is posted on the EventBus.
 */
public interface EventHandler {
	/**
	 * The parameter is the base type; EventBus.post hands in EventMessage instances.
	 */
	void handleEvent(BusEvent event);
}
