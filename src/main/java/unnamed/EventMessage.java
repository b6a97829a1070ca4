package unnamed;

/**
 * An event with its data, as posted on the EventBus.
 */
public class EventMessage extends BusEvent {

	private final Event event;

	public EventMessage(Event event, Object data) {
		// The data is kept by BusEvent; this class adds only the Event.
		super(data);
		this.event = event;
	}

	public Event getEvent() {
		return event;
	}
}
