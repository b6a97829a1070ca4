package unnamed;

/**
 * Adds nothing to BaseEventHandler; it is a handler type of its own.
 */
public class MessageCenter extends BaseEventHandler {
}
