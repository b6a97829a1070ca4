package unnamed;

/**
 * Is registered in the RdmDispatcher for RDM notifications.
 */
public interface RdmNotificationHandler {
}
