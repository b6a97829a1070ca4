/*
 * Resolves a URL's host to an IP address and passes it, with a key derived once in the
 * constructor, to a native scoring call; any failure yields -1.
 */
package com.quanorix.ems2.nativeapi.antiphising;

import java.net.InetAddress;

import unnamed.KeyUtils;
import unnamed.LogFlags;
import unnamed.Logger;

public class AntiphisingAPI { 
	private byte[] key;
	private byte[] address = new byte[4]; 

	public AntiphisingAPI(String certificate, String deviceId) {
		key = KeyUtils.deriveKey(certificate, deviceId);
	}
	
	public int resolveUrl(String url, int rating) {
		int score = -1;
		Logger.log(LogFlags.FLAG_VERBOSE, AntiphisingAPI.class, new Object[] {"resolveURL()"});
		int pos = url.indexOf("://");
		String connectionString = null;
		if (pos != -1) {
			connectionString = url.substring(pos + 3);
		}
		else {
			connectionString = url;
		}

		pos = connectionString.indexOf('/');
		if (pos != -1) {
			connectionString = connectionString.substring(0, pos);
		}
		// user info before the host is dropped
		pos = connectionString.lastIndexOf('@');
		// With no '@', lastIndexOf gives -1, so substring(0) keeps the whole string.
		connectionString = connectionString.substring(pos + 1);
		pos = connectionString.indexOf(':');
		if (pos != -1) {
			connectionString = connectionString.substring(0, pos);
		}
		
		try {
			score = httpResolve(url, InetAddress.getByName(connectionString).getAddress(), key, rating);
		} catch (Exception ex) {
			Logger.log(LogFlags.FLAG_INFO, AntiphisingAPI.class, new Object[] {"resolveURL: " + ex.toString()});
			score = -1;
		}
		Logger.log(LogFlags.FLAG_DEBUG, AntiphisingAPI.class, new Object[] {"resolveURL()"});
		return score;
	}

	private native static int httpResolve(String url, byte[] address, byte[] key, int rating);
}
