/*
 * Hands every broadcast, together with this receiver instance, to the ReceiverDispatcher
 * registered in ServiceLocator. Subclasses such as ADMCoreReceiver share this routing.
 */
package com.quanorix.ems2.core.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.LogLevel;
import unnamed.ReceiverDispatcher;
import unnamed.ServiceLocator;

@LogLevel(level = 64)
public class CoreReceiver extends BroadcastReceiver {

	/**
	 * {@inheritDoc}
	 */
	@Override public void onReceive(Context context, Intent intent) {
		ServiceLocator.get(ReceiverDispatcher.class).dispatch(this, intent);
	}
}
