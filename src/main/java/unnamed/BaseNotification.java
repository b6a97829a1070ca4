package unnamed;

/**
 * A notification the app shows through the NotificationCenter: what it shows, under which id, and
 * whether it is shown at all.
 */
public abstract class BaseNotification {

	public abstract NotificationData getNotificationData();

	public abstract int getId();

	/**
	 * When false, the notification is not shown.
	 */
	public abstract boolean isEnabled();
}
