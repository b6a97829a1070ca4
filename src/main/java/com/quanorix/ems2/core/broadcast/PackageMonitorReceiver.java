/*
 * Relays package install and removal broadcasts to the main app over a RemoteChannel. onReceive
 * stores the intent, opens a new channel with this receiver as listener and waits up to five
 * seconds on a semaphore. onChannelOpened releases that semaphore. If the channel is alive and an
 * intent is pending, it sends the package name and closes the channel. pendingIntent is the state
 * the two callbacks share.
 */
package com.quanorix.ems2.core.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quanorix.ems2.common.RemoteChannel;
import com.quanorix.ems2.common.RemoteCmdCode;
import com.quanorix.ems2.common.RemoteModuleAddress;
import com.quanorix.ems2.common.RemoteReplyCmdCode;
import com.quanorix.ems2.core.remote.RemoteChannelFactory;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import unnamed.LogFlags;
import unnamed.Logger;

public class PackageMonitorReceiver extends BroadcastReceiver implements RemoteChannel.ClientListener {

	private Semaphore channelSignal = new Semaphore(0);
	private Intent pendingIntent;

	@Override public void onReceive(Context context, Intent intent) {
		try {
			pendingIntent = intent;
			RemoteChannelFactory.openNewChannel(context, this);
			// The boolean result is ignored, so onReceive returns either when the channel opens or
			// after 5000 ms.
			channelSignal.tryAcquire(5000L, TimeUnit.MILLISECONDS);
		} catch (Throwable e) {
			Logger.log(LogFlags.FLAG_ERROR, PackageMonitorReceiver.class, new Object[]{"${144}", e});
		}
	}

	private void notifyMainApp(RemoteChannel channel, Intent intent) {
		if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
			if (intent.getData() != null) {
				// For the data URI package:com.example.app, getSchemeSpecificPart yields
				// com.example.app.
				String pkgName = intent.getData().getSchemeSpecificPart();
				channel.send(RemoteModuleAddress.PACKAGE_MONITOR, RemoteCmdCode.PACKAGE_INSTALLED, pkgName);
			}
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
			if (intent.getData() != null) {
				String pkgName = intent.getData().getSchemeSpecificPart();
				channel.send(RemoteModuleAddress.PACKAGE_MONITOR, RemoteCmdCode.PACKAGE_REMOVED, pkgName);
			}
		}
		// Closed for every action, even when nothing was sent.
		channel.close();
	}

	/**
	 * @see com.quanorix.ems2.common.RemoteChannel.ClientListener#onReplyReceived(com.quanorix.ems2.common.RemoteReplyCmdCode,
	 * java.lang.Object)
	 */
	@Override public void onReplyReceived(RemoteReplyCmdCode cmdCode, Object obj) {
	}

	/**
	 * @see com.quanorix.ems2.common.RemoteChannel.ClientListener#onChannelOpened(com.quanorix.ems2.common.RemoteChannel)
	 */
	@Override public void onChannelOpened(RemoteChannel channel) {
		try {
			channelSignal.release();
			if (channel.isAlive()) {
				if (pendingIntent != null) {
					notifyMainApp(channel, pendingIntent);
					// Cleared so a later channel opening cannot resend the same event.
					pendingIntent = null;
				}
			}
		} catch (Throwable e) {
			Logger.log(LogFlags.FLAG_ERROR, PackageMonitorReceiver.class, new Object[]{"${145}", e});
		}
	}

}
