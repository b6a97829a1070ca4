package unnamed;

/**
 * The event handler of the cancelling of a subscription.
 */
public class SubscriptionCancelHandler extends BaseEventHandler {
}
