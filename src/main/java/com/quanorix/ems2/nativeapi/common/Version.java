/*
 * Caches the native library's version numbers, which loadVersion fills from a three-element array;
 * all stay 0 until it runs.
 */
package com.quanorix.ems2.nativeapi.common;

public class Version {
	private static int major = 0;
	private static int minor = 0;
	private static int build = 0;

	public static void loadVersion() {
		int[] version = new int[3];
		getESSLibVersion(version);

		major = version[0];
		minor = version[1];
		build = version[2];
	}

	public static int getBuild() {
		return build;
	}

	private static native void getESSLibVersion(int[] version);
}
