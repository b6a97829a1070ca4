/*
 * Supplies the customer care notification, with a fixed id and always enabled. Its data is built
 * on the first request and the same object is returned afterwards.
 */
package unnamed;

import com.quanorix.ems2.R;

public class CustomerCareNotification extends BaseNotification {

    private NotificationData notification;

    @Override
    public NotificationData getNotificationData() {
        // Built only once, so the text is read from resources on the first call only.
        if (notification == null) {
            notification = new NotificationData(R.drawable.notification_icon_info_circle,
                    R.string.notification_ticker_customer_care_support_request,
                    NotificationChannels.DEFAULT,
                    NotificationChannels.CUSTOMER_CARE);
            notification.setText(ResourceStrings.getString(R.string.notification_customer_care_support_request));
        }
        return notification;
    }

    @Override
    public int getId() {
        return 110;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
