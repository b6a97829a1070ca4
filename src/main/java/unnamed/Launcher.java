package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;

import com.quanorix.ems2.R;
import com.quanorix.ems2.core.EmsApplication;

/**
 * The app's side facing the user: its screens, messages and the permanent notification.
 */
public class Launcher {

	/** The screen the user sees, while there is one. */
	private static Activity current;

	/** True while this process runs in the foreground. */
	public static boolean canRunForeground() {
		Context context = ServiceLocator.get(EmsApplication.class);
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (manager.getRunningAppProcesses() != null) {
			for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
				if (info.pid == Process.myPid()) {
					return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}

	/** The permanent notification of the core service. */
	public static Notification createNotification() {
		Context context = ServiceLocator.get(EmsApplication.class);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel("permanent", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, "permanent");
		} else {
			builder = new Notification.Builder(context);
		}
		return builder.setSmallIcon(android.R.drawable.stat_sys_warning).setContentTitle(context.getString(R.string.app_name))
				.setOngoing(true).build();
	}

	/** The user removed the app's task: no screen is shown any more. */
	public static void onTaskRemoved() {
		current = null;
	}

	/** Starts the activity the intent names, from the app's context. */
	public static void start(Intent intent) {
		ServiceLocator.get(EmsApplication.class).startActivity(intent);
	}
}
