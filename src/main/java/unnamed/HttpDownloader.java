package unnamed;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One exchange with a web server: a request (a POST of a body, or a GET) and its answer, read into
 * a stream or saved to a file with its progress. A connection that fails is tried again, up to the
 * number of attempts given.
 */
public class HttpDownloader {

	/** Hears how much of a download has arrived, in percent. */
	public interface DownloadListener {
		void onProgress(int percent);
	}

	private final String url;
	private final int attempts;
	private final boolean post;
	private final boolean xml;
	/**
	 * 30 seconds by default, used for both connecting and each read.
	 */
	private int timeout = 30000;
	private DownloadListener listener;
	private HttpURLConnection connection;

	/** A request to the URL, tried up to attempts times, posting its body (as XML when xml is set) or getting. */
	public HttpDownloader(String url, int attempts, boolean post, boolean xml) {
		this.url = url;
		this.attempts = attempts;
		this.post = post;
		this.xml = xml;
	}

	public HttpDownloader(String url, int attempts, boolean post) {
		this(url, attempts, post, false);
	}

	/** How long, in milliseconds, connecting and each read may take. */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	/** Sends the request (the body only with a POST); true when the server answered with success. */
	public boolean sendRequest(String body) {
		// With attempts of 0 or less nothing is sent and the result is false.
		for (int attempt = 0; attempt < attempts; attempt++) {
			// Drops the connection of an earlier attempt or request before opening a new one.
			close();
			try {
				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(timeout);
				connection.setReadTimeout(timeout);
				if (post) {
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", xml ? "text/xml; charset=UTF-8" : "application/octet-stream");
					OutputStream out = connection.getOutputStream();
					// A POST needs a non-null body; it is sent as UTF-8.
					out.write(body.getBytes("UTF-8"));
					out.close();
				}
				// Any 2xx code counts as success. Another code returns false at once; only an
				// IOException leads to another attempt.
				return connection.getResponseCode() / 100 == 2;
			} catch (IOException e) {
				Logger.log(LogFlags.FLAG_INFO, HttpDownloader.class, new Object[]{url, e});
			}
		}
		return false;
	}

	/** Copies the answer of the request sent to the stream; false when it could not be read whole. */
	public boolean readTo(OutputStream out) {
		try {
			// Needs a successful sendRequest first; after close() the connection is null.
			InputStream in = connection.getInputStream();
			// -1 when the server sends no length; no progress is reported then.
			long size = connection.getContentLength();
			long done = 0;
			int reported = -1;
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
				done += n;
				// Reported only when the whole percent changes: with size 200000, the first 8192
				// bytes report 4 (819200 / 200000).
				if (listener != null && size > 0 && done * 100 / size != reported) {
					reported = (int) (done * 100 / size);
					listener.onProgress(reported);
				}
			}
			return true;
		} catch (IOException e) {
			Logger.log(LogFlags.FLAG_ERROR, HttpDownloader.class, new Object[]{url, e});
			return false;
		}
	}

	/** Saves the answer to the file at this path; false when the download failed. */
	public boolean downloadTo(String path) {
		FileOutputStream out = null;
		try {
			// An empty body; for a POST downloader this posts zero bytes.
			if (!sendRequest("")) {
				return false;
			}
			out = new FileOutputStream(path);
			return readTo(out);
		} catch (IOException e) {
			Logger.log(LogFlags.FLAG_ERROR, HttpDownloader.class, new Object[]{path, e});
			return false;
		} finally {
			StreamUtils.closeQuietly(out);
			// The file is closed first, then the connection dropped, whatever the outcome.
			close();
		}
	}

	public void close() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}
}
