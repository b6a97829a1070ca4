/*
 * Loads the native library, initializes it and records success in a static flag that isInitialized
 * reports.
 */
package com.quanorix.ems2.nativeapi.common;

import android.content.Context;

import java.io.File;

import unnamed.FileUtils;
import unnamed.LogFlags;
import unnamed.Logger;
import unnamed.NativeLibraryLoader;
import unnamed.StringUtils;

public class NativeInit {
	private static boolean initialized = false;

	/**
	 * Every failure, including thrown errors, is logged and turns into a false return.
	 * Version.loadVersion runs only after native init returns 0, and a later failing call leaves
	 * an earlier true flag unchanged.
	 */
	public static boolean initialize(Context appCtx, String dataDir) {
		try {
			if (NativeLibraryLoader.load(appCtx, "ess")) {
				Logger.log(LogFlags.FLAG_WARNING, "SO libraries loaded");

				int initializeResult = doInitializeAPI(dataDir);
				if (initializeResult == 0) {
					Version.loadVersion();
					initialized = true;
				} else {
					Logger.log(LogFlags.FLAG_SILENT, NativeInit.class, new Object[] {"Unable to initialize native components! Result: ", initializeResult});
				}
			} else {
				Logger.log(LogFlags.FLAG_SILENT, NativeInit.class, new Object[] {"initialize() can't load native library"});
			}
		} catch (Throwable tr) {
			Logger.log(LogFlags.FLAG_SILENT, NativeInit.class, new Object[] {tr});
		}
		return initialized;
	}

	/**
	 * Null or empty paths are ignored; the parent is ensured and the native side receives the path
	 * with a trailing separator.
	 */
	public static void setDebugLogsDirectory(String dir) {
		if (!StringUtils.isNullOrEmpty(dir)) {
			FileUtils.ensureParentDirectory(dir);
			initDebugLogsDirectory(dir + File.separator);
		}
	}

	public static boolean isInitialized() {
		return initialized;
	}

	private static native int initDebugLogsDirectory(String absolutePath);
	private static native int doInitializeAPI(String dataDir);
}
