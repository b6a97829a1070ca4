package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.widget.Toast;

import com.quanorix.ems2.R;
import com.quanorix.ems2.common.CmdCode;
import com.quanorix.ems2.common.ModuleAddress;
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
		// getRunningAppProcesses may return null; the process then counts as not in the
		// foreground.
		if (manager.getRunningAppProcesses() != null) {
			for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
				if (info.pid == Process.myPid()) {
					// Only IMPORTANCE_FOREGROUND counts; a process that is merely visible or runs
					// a service gives false.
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
		// From Android O a notification needs a channel; creating one with the same id again does
		// not add a second, so this runs on every call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// IMPORTANCE_LOW shows the notification without sound.
			manager.createNotificationChannel(new NotificationChannel("permanent", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, "permanent");
		} else {
			builder = new Notification.Builder(context);
		}
		// Ongoing, so the user cannot swipe it away.
		return builder.setSmallIcon(android.R.drawable.stat_sys_warning).setContentTitle(context.getString(R.string.app_name))
				.setOngoing(true).build();
	}

	/** The user removed the app's task: no screen is shown any more. */
	public static void onTaskRemoved() {
		current = null;
	}

	/** Starts the activity the intent names, from the app's context. */
	public static void start(Intent intent) {
		// Started from the application context, where the intent needs FLAG_ACTIVITY_NEW_TASK, as
		// openUrl adds.
		ServiceLocator.get(EmsApplication.class).startActivity(intent);
	}

	/** Starts the activity the intent names from the screen the user sees, which gets its result. */
	public static void startForResult(Intent intent, int requestCode) {
		// Without a resumed screen the request is dropped and no result ever arrives.
		if (current != null) {
			current.startActivityForResult(intent, requestCode);
		}
	}

	/** Keeps the screen the user sees: the activity resumed last, until it pauses. */
	public static void watchScreens(Application application) {
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override public void onActivityResumed(Activity activity) {
				current = activity;
			}

			@Override public void onActivityPaused(Activity activity) {
				// Cleared only when the paused activity is the one held, so a screen already
				// resumed after it is kept.
				current = current == activity ? null : current;
			}

			@Override public void onActivityCreated(Activity activity, Bundle state) {
			}

			@Override public void onActivityStarted(Activity activity) {
			}

			@Override public void onActivityStopped(Activity activity) {
			}

			@Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {
			}

			@Override public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	/** Asks the user on the current screen to rate the app; rating opens the store page. */
	public static void showRatingDialog() {
		// Nothing is shown while no screen is resumed.
		if (current != null) {
			new AlertDialog.Builder(current).setMessage(R.string.rating_dialog_message)
					.setPositiveButton(R.string.rating_dialog_rate, new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialog, int which) {
							// The store page is opened by the rating module; the "later" button
							// only closes the dialog.
							CommandDispatcher.sendCommand(ModuleAddress.APP_STORE_RATING, CmdCode.APP_STORE_RATING_SHOW_RATING_PAGE);
						}
					}).setNegativeButton(R.string.rating_dialog_later, null).show();
		}
	}

	/** Opens the address in the app that shows it. */
	public static void openUrl(String url) {
		start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public static void showMessage(int resId) {
		Toast.makeText(ServiceLocator.get(EmsApplication.class), resId, Toast.LENGTH_LONG).show();
	}
}
