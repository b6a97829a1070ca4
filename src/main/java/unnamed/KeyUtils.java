package unnamed;

/**
 * Derives the key of the URL-rating queries from the licence certificate and the device.
 */
public class KeyUtils {

	/** SHA-256 of the certificate followed by the device id. */
	public static byte[] deriveKey(String certificate, String deviceId) {
		// The certificate fills the key part and the device id the IV part of computeHash.
		return HashUtils.computeHash(certificate, deviceId);
	}
}
