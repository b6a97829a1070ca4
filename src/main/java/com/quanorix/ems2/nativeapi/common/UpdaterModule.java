/*
 * Declares one native call that performs an update from the given URL with the given credentials.
 */
package com.quanorix.ems2.nativeapi.common;

public class UpdaterModule {

	public native static int performUpdate(String url, int flags, String userAgent, String username, String password, int timeout);
}
