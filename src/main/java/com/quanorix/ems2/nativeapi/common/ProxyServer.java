/*
 * Forwards proxy settings to native code; setupDefault sends a null address, zero port and null
 * credentials.
 */
package com.quanorix.ems2.nativeapi.common;

public class ProxyServer {
	public static void setupDefault(){
		setup(null, 0, null, null);
	}

	public static native void setup(String address, int port, String login, String password);
}
