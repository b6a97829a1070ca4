package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes key material for the native engine.
 */
public class HashUtils {

	/** SHA-256 of the key followed by the IV (a null part counts as empty). */
	public static byte[] computeHash(String key, String iv) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			// getBytes uses the platform's default charset, so keys with non-ASCII characters hash
			// in that encoding.
			digest.update((key == null ? "" : key).getBytes());
			digest.update((iv == null ? "" : iv).getBytes());
			return digest.digest();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide SHA-256.
			throw new IllegalStateException(e);
		}
	}
}
