package unnamed;

/**
 * Events posted on the EventBus.
 */
public enum Event {
	/**
	 * Posted inside an EventMessage, whose getEvent() tells handlers which of the two happened.
	 */
	DISPLAY_PASSWORD_SUCCEEDED, DISPLAY_PASSWORD_FAILED
}
