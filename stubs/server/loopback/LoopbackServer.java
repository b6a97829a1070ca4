// Stand-in for the vendor's servers the app talks to (support requests, version check, report
// upload, activation and licence): one small HTTP server on 127.0.0.1 and a free port, started by
// tests and by AppStart. It keeps every request it receives, answers from the files it is given,
// and always refuses activation and licence requests.
package loopback;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoopbackServer {

	/** The path of the activation server: each request to it is refused (403). */
	public static final String ACTIVATION = "/activation";

	/** The support server's path: it keeps each request and answers that it took it. */
	public static final String SUPPORT = "/support";

	private final HttpServer server;
	private final Map<String, List<byte[]>> received = new ConcurrentHashMap<String, List<byte[]>>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

	public LoopbackServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		serve(SUPPORT, "<ANSWER><NODE NAME=\"STATUS\" VALUE=\"OK\" TYPE=\"STRING\"/></ANSWER>".getBytes());
		server.start();
	}

	/** The server's address, e.g. http://127.0.0.1:12345 */
	public String getAddress() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Answers GET and POST requests to this path with these bytes. */
	public void serve(String path, byte[] body) {
		files.put(path, body);
	}

	/**
	 * Answers the version check on this path with the version file, and serves the package file its
	 * URL names (the file of that name beside the version file) on the URL's path.
	 */
	public void serveVersion(String path, File versionFile) throws IOException {
		byte[] version = Files.readAllBytes(versionFile.toPath());
		serve(path, version);
		Matcher url = Pattern.compile("NAME=\"URL\" VALUE=\"[a-z]+://[^/\"]*(/([^\"]*))\"").matcher(new String(version, "UTF-8"));
		if (url.find()) {
			serve(url.group(1), Files.readAllBytes(new File(versionFile.getParentFile(), url.group(2)).toPath()));
		}
	}

	/** The bodies of the requests received on this path, oldest first. */
	public List<byte[]> getReceived(String path) {
		List<byte[]> bodies = received.get(path);
		return bodies == null ? new ArrayList<byte[]>() : bodies;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			body.write(buffer, 0, n);
		}
		received.computeIfAbsent(path, p -> new ArrayList<byte[]>()).add(body.toByteArray());
		// Activation and licence requests are always refused.
		byte[] answer = ACTIVATION.equals(path) ? null : files.get(path);
		int status = ACTIVATION.equals(path) ? 403 : answer != null ? 200 : 404;
		exchange.sendResponseHeaders(status, answer != null && answer.length > 0 ? answer.length : -1);
		if (answer != null && answer.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		}
		exchange.close();
	}
}
