/*
 * Forwards device-admin callbacks as commands to the DEVICE_ADMIN module through
 * CommandDispatcher. Enable and disable events are posted to the main thread as callbacks that
 * hold this receiver. Password events are sent at once on the broadcast thread. A disable request
 * first notifies the module, then returns the text the module supplies, which Android shows to the
 * user before the admin is removed.
 */
package com.quanorix.ems2.core.broadcast;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.quanorix.ems2.common.CmdCode;
import com.quanorix.ems2.common.ModuleAddress;

import unnamed.CommandDispatcher;
import unnamed.DisableCallback;
import unnamed.EnableCallback;
import unnamed.MainThreadRunner;

public class AdminReceiver extends DeviceAdminReceiver {

	/**
	 * {@inheritDoc}
	 */
	@Override public void onEnabled(Context context, Intent intent) {
		// Enable and disable handling is deferred to the main thread with no delay instead of
		// running in the broadcast callback.
		MainThreadRunner.post(new EnableCallback(this), 0);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override public CharSequence onDisableRequested(Context context, Intent intent) {
		CommandDispatcher.sendCommand(ModuleAddress.DEVICE_ADMIN, CmdCode.DEVICEADMIN_REMOVE_REQUEST_EXTERNAL);
		// The result must be a String or null, or the cast throws. The text is queried only after
		// the removal notice has been sent.
		return (String) CommandDispatcher.sendCommand(ModuleAddress.DEVICE_ADMIN, CmdCode.DEVICEADMIN_GET_BEFORE_UNINSTALL_TEXT).getResult();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override public void onDisabled(Context context, Intent intent) {
		MainThreadRunner.post(new DisableCallback(this), 0);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override public void onPasswordFailed(Context context, Intent intent) {
		CommandDispatcher.sendCommand(ModuleAddress.DEVICE_ADMIN, CmdCode.DEVICEADMIN_PASSWORD_FAILED);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override public void onPasswordSucceeded(Context context, Intent intent) {
		CommandDispatcher.sendCommand(ModuleAddress.DEVICE_ADMIN, CmdCode.DEVICEADMIN_PASSWORD_SUCCEED);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override public void onPasswordChanged(Context context, Intent intent) {
		CommandDispatcher.sendCommand(ModuleAddress.DEVICE_ADMIN, CmdCode.DEVICEADMIN_PASSWORD_CHANGED);
	}
}
