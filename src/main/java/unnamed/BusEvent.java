package unnamed;

/**
 * What travels on the EventBus: an event or an RDM message.
 */
public abstract class BusEvent {

	private final Object data;

	/**
	 * The data is fixed at construction and may be null.
	 */
	protected BusEvent(Object data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}
}
