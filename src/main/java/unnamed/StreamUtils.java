/*
 * Static stream helpers: copying from one stream to another in 4096-byte chunks, closing while
 * swallowing IOException, and reading all text lines into one string. copyStream and readString
 * both close the streams they are given.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class StreamUtils {

	private StreamUtils() {
	}

	/**
	 * Closes both streams, even on failure, so callers must not reuse them. A read or write error
	 * reaches the caller.
	 */
	public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
		try {
			byte[] buffer = new byte[4096];

			int len;
			// read returns -1 at the end; only len bytes are written because a chunk can be partly
			// filled.
			while ((len = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, len);
			}
		} catch (Exception e) {
			Logger.log(LogFlags.FLAG_ERROR, StreamUtils.class, "${294}", e);
			// The try throws only IOException or unchecked exceptions, so Java's precise rethrow
			// lets this stay within the declared IOException.
			throw e;
		} finally {
			StreamUtils.closeQuietly(inputStream);
			StreamUtils.closeQuietly(outputStream);
		}
	}

	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			if (Closeable.class.isInstance(closeable)) {
				try {
					closeable.close();
				} catch (IOException ignored) {
				}
			} else {
				Reflection.invokeMethod(closeable, "close");
			}
		}
	}

	public static String readString(InputStream inputStream) {
		StringBuilder output = new StringBuilder();
		BufferedReader reader = null;
		try {
			// InputStreamReader without a charset decodes with the platform default.
			reader = new BufferedReader(new InputStreamReader(inputStream));
			String nextString = reader.readLine();
			while (nextString != null) {
				output.append(nextString);
				// Every line, including the last, gets "\n", so "a\r\nb" is returned as "a\nb\n".
				output.append("\n");
				nextString = reader.readLine();
			}
		} catch (IOException e) {
		} finally {
			closeQuietly(reader);
		}
		// After a read error, the text read so far is returned and no exception is thrown.
		return output.toString();
	}
}
