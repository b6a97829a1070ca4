package unnamed;

/**
 * The event handler of a subscription's status.
 */
public class SubscriptionStatusHandler extends BaseEventHandler {
}
