package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.quanorix.ems2.R;
import com.quanorix.ems2.core.EmsApplication;

/**
 * Shows the app's notifications in the system's notification area.
 */
public class NotificationCenter {

	private static final NotificationCenter instance = new NotificationCenter();

	public static NotificationCenter getInstance() {
		return instance;
	}

	/** Shows the notification, when it is enabled, in its channel, made with this importance (NotificationManager.IMPORTANCE_*) on first use. */
	public void show(BaseNotification notification, int importance) {
		// A disabled notification returns before any group or channel is created.
		if (!notification.isEnabled()) {
			return;
		}
		Context context = ServiceLocator.get(EmsApplication.class);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationData data = notification.getNotificationData();
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannels group = data.getGroup();
			// Channels exist only from Android 8 (O). Creating an existing group or channel again
			// is harmless, and the system keeps the importance the channel was first created with.
			manager.createNotificationChannelGroup(new NotificationChannelGroup(group.name(), context.getString(group.getLabelRes())));
			// The enum constant's name is the channel id, so renaming a constant makes a new
			// channel.
			NotificationChannel channel = new NotificationChannel(data.getChannel().name(), context.getString(data.getChannel().getLabelRes()), importance);
			channel.setGroup(group.name());
			manager.createNotificationChannel(channel);
			builder = new Notification.Builder(context, channel.getId());
		} else {
			builder = new Notification.Builder(context);
		}
		// The notification's id is its key: showing it again replaces the earlier one. Tapping it
		// dismisses it.
		manager.notify(notification.getId(), builder.setSmallIcon(data.getIconRes()).setTicker(context.getString(data.getTickerRes()))
				.setContentTitle(context.getString(R.string.app_name)).setContentText(data.getText()).setAutoCancel(true).build());
	}
}
