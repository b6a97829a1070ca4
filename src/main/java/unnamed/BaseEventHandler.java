package unnamed;

/**
 * A handler whose work is not part of this app: it receives what is posted to it and does nothing
 * more.
 */
public abstract class BaseEventHandler implements EventHandler, RdmCommandHandler {

	/**
	 * Both handlers are empty, so a subclass overrides only the ones it acts on.
	 */
	@Override public void handleEvent(BusEvent event) {
	}

	@Override public void handleRdmCommand(RdmClient client, RdmMessage message) {
	}
}
