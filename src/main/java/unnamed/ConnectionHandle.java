package unnamed;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;

/**
 * One HTTP connection of the native bridge: the connection is opened once and the same one is
 * handed out on every later call. A path that is itself a whole URL is a request through a proxy:
 * that URL is opened through the host and port as an HTTP proxy.
 */
public class ConnectionHandle {

	private final String url;
	private final int maxRedirects;
	private final boolean useCaches;
	/**
	 * Opened on first use and kept. Every setter goes through openUrlConnection, so all settings
	 * land on this one connection.
	 */
	private HttpURLConnection connection;

	public ConnectionHandle(String url, int maxRedirects, boolean useCaches) {
		this.url = url;
		this.maxRedirects = maxRedirects;
		this.useCaches = useCaches;
	}

	public HttpURLConnection openUrlConnection() {
		if (connection == null) {
			try {
				URL target = new URL(url);
				String file = target.getFile().replaceFirst("^/", "");
				connection = (HttpURLConnection) (file.matches("https?://.*") ? new URL(file).openConnection(
						new Proxy(Proxy.Type.HTTP, new InetSocketAddress(target.getHost(), target.getPort()))) : target.openConnection());
			} catch (IOException e) {
				// Opening failures surface as an unchecked IllegalStateException that wraps the
				// IOException.
				throw new IllegalStateException(e);
			}
			// Any positive maxRedirects only turns following on; the count itself is not enforced
			// here.
			connection.setInstanceFollowRedirects(maxRedirects > 0);
			connection.setUseCaches(useCaches);
		}
		return connection;
	}

	public void setTimeout(int ms) {
		openUrlConnection().setConnectTimeout(ms);
		openUrlConnection().setReadTimeout(ms);
	}

	/** A POST sends a body, so its output is opened too. */
	public void setRequestMethod(String method) {
		try {
			openUrlConnection().setRequestMethod(method);
		} catch (ProtocolException e) {
			throw new IllegalArgumentException(e);
		}
		// Any method other than POST turns output off again, so the last call decides.
		openUrlConnection().setDoOutput("POST".equals(method));
	}

	public void setRequestHeader(String name, String value) {
		openUrlConnection().setRequestProperty(name, value);
	}

	public void disconnect() {
		if (connection != null) {
			connection.disconnect();
		}
	}
}
