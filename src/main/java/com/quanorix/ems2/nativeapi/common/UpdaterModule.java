package com.quanorix.ems2.nativeapi.common;

public class UpdaterModule {

	/**
	 * Implemented in native code.
	 */
	public native static int performUpdate(String server, int port, String username, String password, String dir_to, int SSL);
}
