/*
 * Hashes strings with SHA-1 and wraps input streams in AES cipher streams. A stream key is the
 * first 16 bytes of the SHA-1 digest of a passphrase, so the same passphrase gives the same
 * 128-bit key for encrypting and decrypting. Setup failures are logged and turn into null results
 * instead of exceptions.
 */
package unnamed;

import android.util.Base64;

import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Simple helper class which help encrypt/decrypt and hash data
 */
public class CryptoUtils
{
	private CryptoUtils() {}

	public static byte[] sha1Digest(String data)
	{
		byte[] digestData = null;

		if (data != null)
		{
			try
			{
				final MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
				// getBytes uses the platform default charset, so for non-ASCII text the digest
				// depends on that charset.
				messageDigest.update(data.getBytes());
				digestData = messageDigest.digest();
			}
			catch (NoSuchAlgorithmException ex)
			{
				Logger.log(LogFlags.FLAG_ERROR, CryptoUtils.class, new Object[]{"${274}", ex});
			}
		}

		return digestData;
	}

	public static String encodedSha1(String strData)
	{
		Trace.begin(Trace.Category.CORE, "getEncodedHash()");

		String hash = strData;
		if (strData != null)
		{
			// Encodes without line breaks; a 20-byte SHA-1 digest always becomes 28 characters,
			// since 20 bytes make 7 groups of 4 characters.
			hash = Base64.encodeToString(sha1Digest(strData), Base64.NO_WRAP);
		}
		else
		{
			hash = strData;
		}

		Trace.end(Trace.Category.CORE, "getEncodedHash()");
		return hash;
	}

	public static InputStream encryptStream(final String key, final InputStream input)
	{
		return createCipherStream(key, input, Cipher.ENCRYPT_MODE);
	}

	public static InputStream decryptStream(final String key, final InputStream input)
	{
		return createCipherStream(key, input, Cipher.DECRYPT_MODE);
	}

	private static InputStream createCipherStream(final String key, final InputStream input, final int mode)
	{
		final int KEY_SIZE = 16;
		final byte[] keyData = sha1Digest(key);
		final byte[] keyData128 = new byte[KEY_SIZE];
		// SHA-1 gives 20 bytes, so this copies the first 16 and drops the last 4; the length guard
		// keeps arraycopy in bounds for a shorter digest.
		System.arraycopy(keyData,
						 0,
						 keyData128,
						 0,
						 keyData.length > KEY_SIZE ? KEY_SIZE : keyData.length);

		CipherInputStream cipherStream = null;
		final SecretKeySpec sks = new SecretKeySpec(keyData128, "AES");
		try
		{
			// The transformation names only the algorithm, so mode and padding are the provider's
			// defaults and both ends must use a provider with the same defaults.
			final Cipher cipher = Cipher.getInstance("AES");
			cipher.init(mode, sks);
			// Data is transformed as the returned stream is read, and closing it also closes the
			// wrapped input.
			cipherStream = new CipherInputStream(input, cipher);
		}
		catch (InvalidKeyException ex)
		{
			Logger.log(LogFlags.FLAG_ERROR, CryptoUtils.class, new Object[]{"${275}", ex});
		}
		catch (NoSuchAlgorithmException ex)
		{
			Logger.log(LogFlags.FLAG_ERROR, CryptoUtils.class, new Object[]{"${276}"});
		}
		catch (NoSuchPaddingException ex)
		{
			Logger.log(LogFlags.FLAG_ERROR, CryptoUtils.class, new Object[]{"${277}", ex});
		}

		// Null when cipher setup failed, so callers must check before reading.
		return cipherStream;
	}
}
