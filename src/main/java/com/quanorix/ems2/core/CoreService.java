/*
 * Keeps the process alive as an Android service. It registers itself in ServiceLocator, exposes
 * itself to same-process clients through a local binder, and starts in the foreground with a
 * permanent notification unless the background conditions in updateForegroundMode hold. Other code
 * changes that notification through requestUpdateForegroundMode, which sends a start intent that
 * onStartCommand reads. A null start intent marks a system restart. Task removal and destruction
 * each schedule a one-shot alarm that starts the service again.
 */
package com.quanorix.ems2.core;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.SystemClock;

import unnamed.DeviceVersion;
import unnamed.Launcher;
import unnamed.LogFlags;
import unnamed.LogLevel;
import unnamed.LogWriter;
import unnamed.Logger;
import unnamed.ServiceLocator;

@LogLevel(level = 64)
public class CoreService extends Service {

	/**
	 * Returned from onBind, so a caller bound in the same process can call getService to reach
	 * this instance directly.
	 */
	public class CoreBinder extends Binder {
		public CoreService getService() {
			return CoreService.this;
		}
	}

	private final CoreBinder binder = new CoreBinder();

	/**
	 * Set only in onStartCommand when the system delivers a null intent, and never reset to false.
	 */
	private boolean restartedBySystem = false;

	/**
	 * {@inheritDoc}
	 */
	@Override public CoreBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override public void onCreate() {
		super.onCreate();
		ServiceLocator.register(CoreService.class, this);
		LogWriter.init();
		updateForegroundMode();
	}

	private void updateForegroundMode(int permanentNotificationId, Notification permanentNotification) {
		// Drops any earlier foreground notification first, so a switch to background leaves none
		// showing.
		stopForeground(true);
		// && binds tighter than ||, so the service runs in the background only for id 255 and
		// either SDK JELLY_BEAN_MR2 or later, or SDK JELLY_BEAN_MR1 or later with
		// Launcher.canRunForeground() true. For example, id 255 on API 17 with canRunForeground
		// false still starts in the foreground. Any other id always does.
		boolean bStartAsBackground = permanentNotificationId == 255
				&& (DeviceVersion.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR2 || DeviceVersion.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1
						&& Launcher.canRunForeground());
		if (!bStartAsBackground) {
			startForeground(permanentNotificationId, permanentNotification);
		}
	}

	private void updateForegroundMode() {
		updateForegroundMode(255, Launcher.createNotification());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.hasExtra("PERMANENT_NOTIFICATION_ID")) {
			int permanentNotificationId = intent.getIntExtra("PERMANENT_NOTIFICATION_ID", 0);
			Notification permanentNotification = intent.getParcelableExtra("PERMANENT_NOTIFICATION");
			updateForegroundMode(permanentNotificationId, permanentNotification);
		} else if (intent == null) {
			//ak nemame intent, tak bol proces obnoveny OS
			restartedBySystem = true;
		}
		// START_STICKY makes the system recreate the service after killing it and call this method
		// with a null intent, which is the case recorded above.
		return START_STICKY;
	}

	/**
	 * Test, ci je core
	 *
	 * @return true, ak bola core restartovana OS
	 */
	public boolean isRestartedBySystem() {
		return restartedBySystem;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override public void onTaskRemoved(Intent rootIntent) {
		scheduleWakeUpBroadcast();
		Launcher.onTaskRemoved();
		super.onTaskRemoved(rootIntent);
	}

	/**
	 * Schedules a restart of this service two seconds from now.
	 */
	private void scheduleWakeUpBroadcast() {
		try {
			Intent wakeUpIntent = new Intent(getApplicationContext(), getClass());
			wakeUpIntent.setPackage(getPackageName());
			wakeUpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The one-shot PendingIntent uses request code 1. The wake-up alarm fires on the
			// elapsed-realtime clock even while the device sleeps.
			PendingIntent pendingWakeUpIntent = PendingIntent.getService(getApplicationContext(), 1, wakeUpIntent, PendingIntent.FLAG_ONE_SHOT);
			AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 2000L, pendingWakeUpIntent);
		} catch (Exception e) {
			Logger.log(LogFlags.FLAG_ERROR, CoreService.class, new Object[]{"${147}", e});
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override public void onDestroy() {
		scheduleWakeUpBroadcast();
	}

	/**
	 * The application must already be registered in ServiceLocator, because it supplies the
	 * context that starts the service.
	 */
	public static void requestUpdateForegroundMode(int iPermanentNotificationId, Notification permanentNotification) {
		Context context = ServiceLocator.get(EmsApplication.class);
		Intent intent = new Intent(context, CoreService.class);
		intent.putExtra("PERMANENT_NOTIFICATION_ID", iPermanentNotificationId);
		intent.putExtra("PERMANENT_NOTIFICATION", permanentNotification);
		context.startService(intent);
	}
}
