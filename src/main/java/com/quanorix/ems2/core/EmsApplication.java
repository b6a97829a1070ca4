/*
 * Starts the application differently in each process. onCreate first registers the application in
 * ServiceLocator in every process, then reads the process name. It then initialises a reflectively
 * loaded browser class, does nothing more for the package-monitor process, runs a
 * RecoveryController with a fresh CoreModule, or otherwise starts the core module. Only that last
 * branch sets mainProcess, so language reloads on configuration changes are sent only from the
 * main process.
 */
package com.quanorix.ems2.core;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.quanorix.ems2.common.CmdCode;
import com.quanorix.ems2.common.ModuleAddress;

import java.lang.reflect.Method;

import unnamed.CommandDispatcher;
import unnamed.CoreModule;
import unnamed.LogFlags;
import unnamed.Logger;
import unnamed.ProcessInfo;
import unnamed.RecoveryController;
import unnamed.ReflectionUtils;
import unnamed.ServiceLocator;
import unnamed.Trace;

public class EmsApplication extends Application {

	private boolean mainProcess;

	@Override public void onCreate() {
		super.onCreate();

		ServiceLocator.register(EmsApplication.class, this);
		mainProcess = false;
		String processName = ProcessInfo.getProcessName();
		if (processName.equals("com.quanorix.securebrowser")) {
			initBrowser();
		} else if (processName.equals("com.quanorix.ems2.packageMonitorReceiver")) {
		} else if (processName.equals("com.quanorix.ems2.recoveryActivity")) {
			startRecovery(new CoreModule());
		} else {
			mainProcess = true;
			startCore(new CoreModule());
		}
	}

	private void initBrowser() {
		// A null class skips the browser step. init is static and takes a Context, hence the null
		// receiver passed to invoke.
		Class<?> browserClass = ReflectionUtils.loadClass("com.quanorix.browser.Browser");
		if (browserClass != null) {
			try {
				Method initMethod = browserClass.getMethod("init", Context.class);
				initMethod.invoke(null, this);
			} catch (Exception e) {
				Logger.log(LogFlags.FLAG_ERROR, EmsApplication.class, new Object[]{"${157}", e});
			}
		}
	}

	private void startCore(CoreModule core) {
		ServiceLocator.register(CoreModule.class, core);
		// If start throws, the matching Trace.end is not reached.
		Trace.begin(Trace.Category.CORE, "Init");
		core.start();
		Trace.end(Trace.Category.CORE, "Init");
	}

	private void startRecovery(CoreModule core) {
		ServiceLocator.register(CoreModule.class, core);
		new RecoveryController().start();
	}

	@Override public void onConfigurationChanged(Configuration newConfig) {
		if (mainProcess) {
			CommandDispatcher.sendCommand(ModuleAddress.LOCALIZATION, CmdCode.LOCALIZATION_RELOAD_LANGUAGE);
		}
		super.onConfigurationChanged(newConfig);
	}
}
