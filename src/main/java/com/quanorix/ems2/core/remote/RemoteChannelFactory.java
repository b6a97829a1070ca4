package com.quanorix.ems2.core.remote;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.quanorix.ems2.common.RemoteChannel;

import java.util.ArrayList;
import java.util.List;

import unnamed.LogFlags;
import unnamed.Logger;
import unnamed.RemoteChannelService;
import unnamed.RemoteService;
import unnamed.RemoteServiceConnection;

/**
 * Opens client channels to the main app's remote service: binds the service once, queues the
 * channels asked for until it is connected, then swaps messengers with it for each channel.
 */
public class RemoteChannelFactory {

	/** The connected service; null until the first bind completes. */
	public static RemoteService m_remoteService;

	/** Channels waiting for the service to connect. */
	public static List<RemoteChannel> m_requestedChannels = new ArrayList<RemoteChannel>();

	/**
	 * The channel is returned at once. Its listener hears onChannelOpened only once the service
	 * has answered.
	 */
	public static RemoteChannel openNewChannel(Context context, RemoteChannel.ClientListener listener) {
		RemoteChannel channel = new RemoteChannel(null, listener, context);
		tryReconnectChannel(channel, context);
		return channel;
	}

	/**
	 * Opens the channel at once when the service is connected; otherwise queues it, and binds the
	 * service when no bind is pending yet.
	 */
	public static void tryReconnectChannel(RemoteChannel channel, Context context) {
		// A dead binder counts as no service, so the channel is queued and the service bound
		// again.
		if (m_remoteService != null && m_remoteService.asBinder().isBinderAlive()) {
			establishRemoteConnection(channel);
			return;
		}
		m_requestedChannels.add(channel);
		// Only the first queued channel starts a bind. Later ones wait in the queue for the same
		// connection.
		if (m_requestedChannels.size() == 1) {
			// A receiver's context may not bind, so the application's does.
			Context appContext = context.getApplicationContext();
			if (!appContext.bindService(new Intent(appContext, RemoteChannelService.class), new RemoteServiceConnection(), Context.BIND_AUTO_CREATE)) {
				Logger.log(LogFlags.FLAG_ERROR, RemoteChannelFactory.class, "remote service not found");
				// Emptying the queue lets the next request try binding again instead of waiting
				// for a bind that never started.
				m_requestedChannels.clear();
			}
		}
	}

	/**
	 * Hands the channel's messenger to the service and keeps the one it answers with, then tells the
	 * client listener, which checks isAlive() to see whether the exchange succeeded.
	 */
	public static void establishRemoteConnection(RemoteChannel channel) {
		try {
			// On RemoteException no remote messenger is set, and the listener is still told.
			channel.setRemoteMessenger(m_remoteService.exchangeMessenger(channel.getLocalMessenger()));
		} catch (RemoteException e) {
			Logger.log(LogFlags.FLAG_ERROR, RemoteChannelFactory.class, "remote service unreachable", e);
		}
		channel.getClientListener().onChannelOpened(channel);
	}
}
