package com.quanorix.ems2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quanorix.ems2.nativeapi.NetworkApi;
import com.quanorix.ems2.nativeapi.common.ProxyServer;
import com.quanorix.ems2.nativeapi.common.UpdaterModule;
import com.quanorix.ems2.nativeapi.ecp.ECPCommand;
import com.quanorix.ems2.nativeapi.ecp.ECPContainer;
import com.quanorix.ems2.nativeapi.ecp.ECPMessage;
import com.quanorix.ems2.nativeapi.ecp.ECPProperty;
import com.quanorix.ems2.nativeapi.ecp.ECPResource;
import com.quanorix.ems2.nativeapi.ecp.NativeHandle;
import com.quanorix.nativeapi.common.NetworkUtils;
import com.quanorix.nativeapi.ecp.ECPProtocolAPI;
import com.quanorix.nativeapi.framework.NativeCommandHandler;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.ItemReader;
import unnamed.ItemWriter;

/**
 * The ECP server protocol and the HTTP bridge of the native engine, against a loopback HTTP
 * server of the test's own; and the certificate check the engine calls back.
 */
@RunWith(RobolectricTestRunner.class)
public class EcpTest {

	private HttpServer server;
	private final List<HttpExchange> requests = new ArrayList<HttpExchange>();
	private final List<String> bodies = new ArrayList<String>();
	/**
	 * Volatile because the handler thread reads these while the test thread sets them between
	 * sends.
	 */
	private volatile int status = 200;
	private volatile String answer = "";
	private volatile long delayMs;

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port, which port() reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			bodies.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
			requests.add(exchange);
			try {
				// A delay longer than the ECP timeout makes the client give up. An interrupt ends
				// the exchange with no reply.
				Thread.sleep(delayMs);
			} catch (InterruptedException e) {
				return;
			}
			byte[] body = answer.getBytes("UTF-8");
			// For HttpServer a length of -1 means no body, while 0 would mean a chunked one.
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
	}

	@After
	public void stop() {
		// Resets the proxy, timeout and server address that tests set, so none of them carries
		// into the next test.
		ProxyServer.setupDefault();
		ECPProtocolAPI.setTimeout(0);
		ECPProtocolAPI.initialize("", 0, "");
		server.stop(0);
	}

	private int port() {
		return server.getAddress().getPort();
	}

	@Test
	public void ecpMessageIsBuiltReadAndSent() {
		ECPMessage message = new ECPMessage();
		ECPContainer container = message.createContainer("request", "meta");
		ECPCommand command = container.createCommand("GetInfo");
		command.addPropertyChained("device", "phone & tablet");
		ECPProperty section = new ECPProperty("section").addAttribute("kind", "list").addPropertyChained("item", "1");
		command.addPropertyChained(section);
		container.addPropertyChained("lang", "en");
		container.addResource(new ECPResource(ECPResource.ResourceType.URL, 3, "http://host.example/a", "link"));

		// Commands get version 1.0 when none is given. Lookups that miss return the NULL_
		// sentinels, not null.
		assertEquals("1.0", message.findContainer("request", "meta").findCommand("GetInfo").getVersion());
		assertEquals("list", command.findProperty("section").getAttribute("kind"));
		assertEquals("1", command.findProperty("section").getValue("item"));
		assertEquals("en", container.getValue("lang"));
		assertSame(ECPCommand.NULL_COMMAND, container.findCommand("Other"));
		assertSame(ECPContainer.NULL_CONTAINER, message.findContainer("request", "other"));
		// printing a message and a command that have no response leaves no response behind
		Map<?, ?> handles = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(NativeHandle.class, "REGISTRY"), "handles");
		int held = handles.size();
		assertTrue(message.toString().contains("Command <GetInfo;1.0>"));
		assertEquals(held, handles.size());
		String xml = message.getCompactXml();
		assertTrue(xml, xml.contains("<CONTAINER TYPE=\"request\" DOMAIN=\"meta\"><COMMAND NAME=\"GetInfo\" VERSION=\"1.0\">"
				+ "<PROPERTY NAME=\"device\" VALUE=\"phone &amp; tablet\"/><PROPERTY NAME=\"section\" VALUE=\"\">"
				+ "<ATTRIBUTE NAME=\"kind\" VALUE=\"list\"/><PROPERTY NAME=\"item\" VALUE=\"1\"/></PROPERTY></COMMAND>"
				+ "<PROPERTY NAME=\"lang\" VALUE=\"en\"/>"
				+ "<RESOURCE TYPE=\"1\" ID=\"3\" CONTENT=\"http://host.example/a\" DESCRIPTION=\"link\"/></CONTAINER>"));
		// Adding a property under an existing name replaces its value instead of adding a second
		// one.
		container.addPropertyChained("lang", "de");
		xml = message.getCompactXml();
		assertTrue(xml, xml.contains("<PROPERTY NAME=\"lang\" VALUE=\"de\"/>") && !xml.contains("VALUE=\"en\""));

		answer = "<?xml version=\"1.0\"?><ECP><CONTAINER TYPE=\"reply\" DOMAIN=\"meta\"><COMMAND NAME=\"GetInfo\" VERSION=\"1.0\">"
				+ "<RESPONSE CODE=\"1A\" MESSAGE=\"refused\"/><PROPERTY NAME=\"state\" VALUE=\"&lt;ok&gt;\"/></COMMAND></CONTAINER></ECP>";
		assertEquals(1, ECPProtocolAPI.initialize("127.0.0.1", port(), "/ecp"));
		ECPMessage reply = message.send();

		assertEquals("/ecp", requests.get(0).getRequestURI().getPath());
		assertEquals("POST", requests.get(0).getRequestMethod());
		assertEquals(message.getMessageXml(), bodies.get(0));
		ECPCommand answered = reply.findContainer("reply", "meta").findCommand("GetInfo");
		assertEquals("<ok>", answered.findProperty("state").getValue());
		// The response code is read as hex, so 1A is 26. A refusal on one command does not make
		// the whole reply an error.
		assertEquals(26, answered.getResponse().getCode());
		assertEquals("refused", answered.getResponse().getResponseMessage());
		assertFalse(reply.getResponse().isError());
		// Destroying a property also detaches it from the message it was added to.
		section.destroy();
		assertFalse(message.getMessageXml().contains("section"));
		message.destroy();
		reply.destroy();
	}

	@Test
	public void ecpProxyInitialiseAndTimeoutCommands() {
		ECPProtocolAPI.setupProxy("127.0.0.1", port(), "user", "secret");
		assertEquals(1, ECPProtocolAPI.initialize("ecp.server.example", 80, "/ecp"));
		answer = "<ECP/>";

		assertNotNull(new ECPMessage().send());
		// Through a proxy the request line carries the absolute URL of the ECP server, and the
		// proxy credentials go in Proxy-Authorization.
		assertEquals("http://ecp.server.example:80/ecp", requests.get(0).getRequestURI().toString());
		assertEquals("Basic dXNlcjpzZWNyZXQ=", requests.get(0).getRequestHeaders().getFirst("Proxy-Authorization"));
		// A new proxy setup takes effect on the next send, and an empty password still yields a
		// Basic header.
		ProxyServer.setup("127.0.0.1", port(), "other", "");
		assertNotNull(new ECPMessage().send());
		assertEquals("Basic b3RoZXI6", requests.get(1).getRequestHeaders().getFirst("Proxy-Authorization"));

		// A server slower than the timeout gives a null reply. That request still reached the
		// server and counts towards the three.
		ECPProtocolAPI.setTimeout(1);
		delayMs = 2000;
		assertNull(new ECPMessage().send());

		// Initialising with an empty host returns 0, and later sends make no request.
		assertEquals(0, ECPProtocolAPI.initialize("", 80, "/ecp"));
		assertNull(new ECPMessage().send());
		assertEquals(3, requests.size());
	}

	@Test
	public void ecpSendFailsOnAnErrorOrAnUnreadableReply() {
		ECPProtocolAPI.initialize("127.0.0.1", port(), "/ecp");
		// Both a 200 with a non-ECP body and an ECP body with status 500 give a null reply.
		answer = "<HTML>not ecp</HTML>";
		assertNull(new ECPMessage().send());

		status = 500;
		answer = "<ECP/>";
		assertNull(new ECPMessage().send());
	}

	@Test
	public void bridgeAnswersUnknownCommandsAndConnections() {
		// The bridge writes its result into item 6 of the reply, and an unknown command ID gets
		// -11.
		ItemReader reply = new ItemReader(NetworkApi.handleNativeCommand(99, new ItemWriter().toByteArray()));
		assertEquals(-11, reply.getInt(6, 0));

		reply = new ItemReader(NetworkApi.handleNativeCommand(102, new ItemWriter().putInt(50, 123456).toByteArray()));
		assertEquals(1, reply.getInt(6, 0));

		// For command ID 999, which has no handler, the framework returns 1.
		assertEquals(1, NativeCommandHandler.executeCommand(999, new ItemWriter(), new ItemReader()));
	}

	@Test
	public void updateFetchesTheModuleItIsGiven() throws IOException {
		answer = "module bytes";
		String url = "http://127.0.0.1:" + port() + "/mobile/ad2?lang=en";

		// Returns 0 on success. The query, user agent and Basic credentials are passed through,
		// and the module is saved under modules/ with the URL's last path segment as its name.
		assertEquals(0, UpdaterModule.performUpdate(url, 0, "EMS Update (HWF: ab)", "user", "key", 5));

		assertEquals("lang=en", requests.get(0).getRequestURI().getQuery());
		assertEquals("EMS Update (HWF: ab)", requests.get(0).getRequestHeaders().getFirst("User-Agent"));
		assertEquals("Basic dXNlcjprZXk=", requests.get(0).getRequestHeaders().getFirst("Authorization"));
		File module = new File(RuntimeEnvironment.getApplication().getFilesDir(), "modules/ad2");
		assertEquals("module bytes", new String(Files.readAllBytes(module.toPath())));

		status = 404;
		// An HTTP 404 gives 2.
		assertEquals(2, UpdaterModule.performUpdate(url, 0, "agent", "", "", 5));
	}

	/**
	 * Builds a two-certificate chain, leaf first and then the CA, with the JDK's keytool in one
	 * PKCS12 store. The CA is marked as a CA by basic constraints. The leaf is valid only for
	 * *.example.test and server authentication.
	 */
	private static Certificate[] makeChain(File dir) throws Exception {
		String keytool = System.getProperty("java.home") + "/bin/keytool";
		String store = new File(dir, "keys.p12").getPath();
		String[][] steps = {
			{"-genkeypair", "-alias", "ca", "-keyalg", "EC", "-dname", "CN=Test CA", "-ext", "bc:c", "-validity", "3650"},
			{"-genkeypair", "-alias", "leaf", "-keyalg", "EC", "-dname", "CN=leaf"},
			{"-certreq", "-alias", "leaf", "-file", dir + "/leaf.csr"},
			{"-gencert", "-alias", "ca", "-infile", dir + "/leaf.csr", "-outfile", dir + "/leaf.cer", "-validity", "3650",
				"-ext", "san=dns:*.example.test", "-ext", "ku=digitalSignature", "-ext", "eku=serverAuth"},
			{"-exportcert", "-alias", "ca", "-file", dir + "/ca.cer"},
		};
		for (String[] step : steps) {
			List<String> command = new ArrayList<String>(List.of(keytool));
			command.addAll(List.of(step));
			command.addAll(List.of("-keystore", store, "-storepass", "secret"));
			assertEquals(0, new ProcessBuilder(command).redirectErrorStream(true).start().waitFor());
		}
		CertificateFactory factory = CertificateFactory.getInstance("X.509");
		return new Certificate[] {
			factory.generateCertificate(new FileInputStream(dir + "/leaf.cer")),
			factory.generateCertificate(new FileInputStream(dir + "/ca.cer")),
		};
	}

	@Test
	public void certChainIsCheckedAgainstTheHostAndTheTrustStore() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		Certificate[] chain = makeChain(dir);
		ByteArrayOutputStream serialized = new ByteArrayOutputStream();
		for (Certificate cert : chain) {
			byte[] der = cert.getEncoded();
			// Each certificate is framed as its DER length in 4 little-endian bytes, followed by
			// the DER bytes.
			serialized.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(der.length).array());
			serialized.write(der);
		}
		byte[] bytes = serialized.toByteArray();
		List<String> failures = new ArrayList<String>();
		NetworkUtils.setListener((host, ex, certificates) -> failures.add(host + " " + certificates.size()));
		try {
			// A wildcard covers one label only, so neither a two-label prefix nor the bare domain
			// matches. Host mismatches return false without calling the listener.
			assertFalse(NetworkUtils.verifyCertChainWithServerDomainName(bytes, "a.b.example.test"));
			assertFalse(NetworkUtils.verifyCertChainWithServerDomainName(bytes, "example.test"));
			assertTrue(failures.isEmpty());

			// This host matches, so the check goes on to the chain, which fails while no trust
			// store holds the CA. That failure reaches the listener with both certificates.
			assertFalse(NetworkUtils.verifyCertChainWithServerDomainName(bytes, "WWW.example.test"));
			assertEquals(List.of("WWW.example.test 2"), failures);

			String trust = dir + "/trust.p12";
			assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-importcert", "-noprompt",
					"-alias", "ca", "-file", dir + "/ca.cer", "-keystore", trust, "-storepass", "secret").start().waitFor());
			// Pointing the default trust store at a store holding the CA makes the same chain
			// pass. The finally block clears these process-wide properties and the static
			// listener.
			System.setProperty("javax.net.ssl.trustStore", trust);
			System.setProperty("javax.net.ssl.trustStorePassword", "secret");
			assertTrue(NetworkUtils.verifyCertChainWithServerDomainName(bytes, "www.example.test"));
		} finally {
			NetworkUtils.setListener(null);
			System.clearProperty("javax.net.ssl.trustStore");
			System.clearProperty("javax.net.ssl.trustStorePassword");
		}
	}
}
