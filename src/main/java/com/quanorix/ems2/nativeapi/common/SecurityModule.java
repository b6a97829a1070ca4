/*
 * Wraps native routines that transform, encrypt and verify data, turning strings into byte arrays
 * and encoding transformed bytes as unwrapped Base64.
 */
package com.quanorix.ems2.nativeapi.common;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import unnamed.LogFlags;
import unnamed.Logger;

public class SecurityModule {

	private static int verifyResult = 0;

	/**
	 * Returns "" for null input, for an empty string, when encoding fails or when the native call
	 * returns nonzero.
	 */
	public static String encode(String toEncode) {
		String result = "";
		if (toEncode != null) {
			try {
				// Java's UTF-16 encoding prefixes a two-byte byte-order mark, so an empty string
				// yields just those 2 bytes.
				byte[] bytes = toEncode.getBytes("UTF-16");
				if (bytes.length > 2) {
					// skip BOM
					byte[] data = new byte[bytes.length - 2];
					System.arraycopy(bytes, 2, data, 0, data.length);

					int res = nativeMethod1(data, 0, data.length);
					if (res == 0) {
						result = Base64.encodeToString(data, 0, data.length, Base64.NO_WRAP);
					}
				}
			} catch (UnsupportedEncodingException ex) {
				Logger.log(LogFlags.FLAG_SILENT, SecurityModule.class, new Object[] {ex});
			}
		}

		return result;
	}

	/**
	 * Transforms the decoded bytes in place; unlike encode, it ignores the native result.
	 */
	public static byte[] decode(byte[] src) throws IllegalArgumentException {
		byte[] result;
		result = Base64.decode(src, Base64.NO_WRAP);
		nativeMethod1(result, 0, result.length);
		return result;
    }

	public static String encryptString(String input) {
		// Output is capped at 32 bytes. The native call reports the used length in the one-element
		// array, and null is returned on failure.
		byte[] output = new byte[32];
		int[] ouputLength = new int[1];

		String strEncrypted = null;

		if (nativeMethod2(output, ouputLength, input.getBytes()) == 0) {
			strEncrypted = new String(output, 0, ouputLength[0]);
		}

		return strEncrypted;
	}

	public static boolean verifySignature(String data, String signature) {
		boolean res = true;
		boolean ishHandled = true;
		int[] identify = new int[1];

		// Signatures over 33 bytes in the default charset are rejected without calling native
		// code; on success the identifier is kept in verifyResult.
		if (signature.getBytes().length > 33) {
			ishHandled = false;
			res = false;
		}

		if (ishHandled) {
			res = nativeMethod3(identify, signature.getBytes(), data.getBytes()) == 0;
			if (res) {
				verifyResult = identify[0];
			}
		}

		return res;
	}

	private static native int nativeMethod1(byte[] buffer, int offset, int length);
	private static native int nativeMethod2(byte[] bufferOut, int[] sizeOut, byte[] buffer);

	private static native int nativeMethod3(int[] identifyOut, byte[] signature, byte[] data);
}
