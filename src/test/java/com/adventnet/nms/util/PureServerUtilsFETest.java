/*
 * Tests the front end's links to the back end, its password and challenge checks, its BE API
 * lookup, and its SSL and TCP transport servers. The `SecurityServer` extension gives a root
 * directory and a registry port. `start` writes the parameters, copies the key stores, sets up a
 * `WebTier` that serves the trust store, sends `MISCUSER` logging into one shared buffer and
 * starts the authentication manager; `stop` undoes this. Servers log from their own threads, so
 * tests poll that buffer through `logged`. Several tests change static fields of
 * `PureServerUtilsFE` and `NmsMainFE` and set them back before returning.
 */
package com.adventnet.nms.util;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.management.transport.SSLClientTransportImpl;
import com.adventnet.management.transport.SessionTransportProvider;
import com.adventnet.management.transport.TcpClientTransportImpl;
import com.adventnet.management.transport.TransportException;
import com.adventnet.management.transport.TransportProvider;
import com.adventnet.nms.commonbe.GenericBEAPI;
import com.adventnet.nms.commonbe.GenericBEAPIImpl;
import com.adventnet.nms.protocol.NmsPDU;
import com.adventnet.nms.security.SecurityServer;
import com.adventnet.nms.security.authentication.NmsAuthenticationManager;
import com.adventnet.nms.startnms.MainSocketServerBE;
import com.adventnet.nms.startnms.NmsMainFE;
import com.adventnet.security.AuthUtil;
import com.adventnet.security.authentication.AuthenticationException;
import com.adventnet.security.authentication.RMIAccessException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.NotBoundException;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

class PureServerUtilsFETest {
	@RegisterExtension
	static final SecurityServer server = new SecurityServer("pureserverutilsfe");

	static NmsAuthenticationManager authentication;

	static WebTier web;

	/**
	 * Shared by every test and never reset, so counts in it only grow; `logged` therefore asks for
	 * a minimum count, not an exact one.
	 */
	static final ByteArrayOutputStream log = new ByteArrayOutputStream();

	static NmsLogMgr savedLog;

	/**
	 * The BE port written into the parameters; lookups later prove they reached the local API by
	 * reading this value back from its server context.
	 */
	static int bePort;

	@BeforeAll
	static void start() throws Exception {
		bePort = SecurityServer.freePort();
		// The registry port is the extension's own, so RMI lookups in these tests go to its
		// registry.
		SecurityServer.parameters(server.root, "REGISTRY_PORT " + server.port + "\nBE_PORT " + bePort + "\n");
		// The root gets its own copies of the key and trust stores, which it needs once the
		// transport config is written into it.
		for (String store : new String[] {"server.keystore", "server.truststore"}) {
			Files.copy(Paths.get("conf", store), server.root.resolve("conf").resolve(store));
		}
		web = new WebTier();
		web.dir = server.root.toFile();
		// The client's SSL transport fetches the trust store from this servlet path; the SSL test
		// checks that the copy lands in `user.home`.
		web.files.put("/servlets/com.adventnet.nms.servlets.DownloadTrustStore", Files.readAllBytes(Paths.get("conf/server.truststore")));
		savedLog = NmsLogMgr.MISCUSER;
		// Every `MISCUSER` message from here on lands in `log`; `stop` puts the saved logger back.
		NmsLogMgr.MISCUSER = new NmsLogMgr("MISCUSER", new PrintStream(log, true));
		authentication = new NmsAuthenticationManager();
		authentication.callMain(new String[0]);
	}

	@AfterAll
	static void stop() throws Exception {
		authentication.shutDown();
		NmsLogMgr.MISCUSER = savedLog;
		web.server.stop(0);
	}

	private static int count(String text) {
		// Splitting with limit -1 keeps trailing empty pieces, so a match at the very end still
		// counts: for `aXbX` on `X` the pieces are `a`, `b` and the empty string, 3 - 1 = 2.
		// `quote` makes texts such as `(same JVM)` match literally rather than as a regex.
		return log.toString().split(java.util.regex.Pattern.quote(text), -1).length - 1;
	}

	/**
	 * Polls up to 100 times, 100 ms apart, so it waits about ten seconds. It returns false on
	 * timeout, which makes the caller's `assertTrue` fail.
	 */
	private static boolean logged(String text, int times) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			if (count(text) >= times) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

	@Test
	void feLinksToTheBeInItsThreeFormsAndTheBeLogsItReady() throws Exception {
		int savedBePort = PureServerUtilsFE.be_port;
		int port = SecurityServer.freePort();
		// A BE socket server on a free port, run on a daemon thread so it cannot keep the JVM
		// alive after the tests.
		PureServerUtilsBE.serverSocketBE = new MainSocketServerBE(port);
		Thread be = new Thread(PureServerUtilsBE.serverSocketBE);
		be.setDaemon(true);
		be.start();
		// The same-JVM form needs no port; it is expected to log `(same JVM)`.
		PureServerUtilsFE.initializeClientSocketFE(true);
		assertTrue(logged("(same JVM)", 1));

		// The two networked forms, with no host and with `localhost`, both connect to the server
		// started above.
		PureServerUtilsFE.be_port = port;
		PureServerUtilsFE.initializeClientSocketFE();
		assertTrue(PureServerUtilsFE.clientSocketFE.connected);
		PureServerUtilsFE.initializeClientSocketFE("localhost");
		assertTrue(PureServerUtilsFE.clientSocketFE.connected);
		assertTrue(logged(" /127.0.0.1:", 2), log.toString());
		// Three `FE ready: ` entries, one for each of the three forms.
		assertTrue(logged("FE ready: ", 3));

		// A fresh free port has no listener, so the connection fails and `connected` stays false.
		// `be_port` is set back only when the assertions pass.
		PureServerUtilsFE.be_port = SecurityServer.freePort();
		PureServerUtilsFE.initializeClientSocketFE("localhost");
		assertFalse(PureServerUtilsFE.clientSocketFE.connected);
		PureServerUtilsFE.be_port = savedBePort;
	}

	@Test
	void passwordCheckGoesThroughTheRegisteredAuthenticationAPI() throws Exception {
		assertTrue(PureServerUtilsFE.isPasswordCorrect("root", "root"));
		assertFalse(PureServerUtilsFE.isPasswordCorrect("root", "guest"));
		// A blank user name, an empty password and an unknown user are each rejected.
		assertFalse(PureServerUtilsFE.isPasswordCorrect(" ", "root"));
		assertFalse(PureServerUtilsFE.isPasswordCorrect("root", ""));
		assertFalse(PureServerUtilsFE.isPasswordCorrect("nobody", "root"));

		// The key is built from user, password and challenge. A new challenge is fetched before
		// the wrong-password try, so that failure can only come from the password.
		String challenge = PureServerUtilsFE.getChallenge("guest");
		assertTrue(PureServerUtilsFE.authenticateUser("guest", AuthUtil.getChallengeKey("guest", "guest", challenge)));
		challenge = PureServerUtilsFE.getChallenge("guest");
		assertFalse(PureServerUtilsFE.authenticateUser("guest", AuthUtil.getChallengeKey("guest", "root", challenge)));
		assertFalse(PureServerUtilsFE.authenticateUser("", "guest"));
		// An unknown user cannot even get a challenge; the call throws rather than returning null.
		assertThrows(AuthenticationException.class, () -> PureServerUtilsFE.getChallenge("nobody"));
	}

	@Test
	void aFailedLoginReportsItsOwnClientAndNoEarlierOne() throws Exception {
		ByteArrayOutputStream failures = new ByteArrayOutputStream();
		NmsLogMgr savedErr = NmsLogMgr.MISCERR;
		// The failure reports go to `MISCERR`, so that logger is swapped for a buffer and restored
		// in finally.
		NmsLogMgr.MISCERR = new NmsLogMgr("MISCERR", new PrintStream(failures, true));
		try {
			Properties client = new Properties();
			client.setProperty("hostname", "10.0.0.1");
			// The client's `hostname` property is expected to appear in the report as
			// `CLIENT_IPADDRESS`.
			assertFalse(PureServerUtilsFE.isPasswordCorrect("root", "guest", client));
			assertTrue(failures.toString().contains("CLIENT_IPADDRESS=10.0.0.1"), failures.toString());
			failures.reset();
			assertFalse(PureServerUtilsFE.isPasswordCorrect("guest", "root", new Properties()));
			assertTrue(failures.toString().contains("USER_NAME=guest"), failures.toString());
			assertFalse(failures.toString().contains("10.0.0.1"), failures.toString());
		} finally {
			NmsLogMgr.MISCERR = savedErr;
		}
	}

	@Test
	void lookupBEAPIAsksRMIAccessAPIInSecureModeAndTheRegistryOtherwise() throws Exception {
		GenericBEAPI api = GenericBEAPIImpl.getInstance();
		// In secure mode, the lookup is expected to resolve through this locally registered API.
		NmsUtil.setAPI("GenericBEAPI", (CommonModuleAPI) api);
		int savedRegistryPort = PureServerUtilsFE.be_registry_port;
		PureServerUtilsFE.be_registry_port = server.port;
		// The shared command-line properties are read by `lookupBEAPI`, so setting them here
		// steers the lookup; finally clears them.
		Properties props = NmsMainFE.getCommandLineProps();
		props.setProperty("BE_IN_SECURE_MODE", "true");
		props.setProperty("USERNAME", "root");
		props.setProperty("PASSWORD", "root");
		try {
			GenericBEAPI secured = (GenericBEAPI) PureServerUtilsFE.lookupBEAPI("GenericBEAPI");
			// A secured lookup returns an API whose context reports the BE port written in
			// `start`.
			assertEquals(bePort, secured.getBEServerContext().getBEPort());
			props.setProperty("PASSWORD", "guest");
			// The same lookup with the wrong password is refused with `RMIAccessException`.
			assertThrows(RMIAccessException.class, () -> PureServerUtilsFE.lookupBEAPI("GenericBEAPI"));

			props.remove("BE_IN_SECURE_MODE");
			// Without secure mode the lookup goes to the registry, where nothing is bound yet.
			assertThrows(NotBoundException.class, () -> PureServerUtilsFE.lookupBEAPI("GenericBEAPI"));
			server.registry.rebind("GenericBEAPI", api);
			// With `singleJVM` false, the context comes from the API bound in the registry; with
			// nothing bound, it is null.
			NmsMainFE.singleJVM = false;
			assertEquals(server.port, PureServerUtilsFE.getBEServerContext().getRegistryPort());
			server.registry.unbind("GenericBEAPI");
			assertNull(PureServerUtilsFE.getBEServerContext());
			// With `singleJVM` true, the context comes from the local API even though the registry
			// is now empty.
			NmsMainFE.singleJVM = true;
			assertEquals(bePort, PureServerUtilsFE.getBEServerContext().getBEPort());
		} finally {
			props.clear();
			NmsMainFE.singleJVM = true;
			NmsUtil.setAPI("GenericBEAPI", null);
			PureServerUtilsFE.be_registry_port = savedRegistryPort;
		}
	}

	/**
	 * conf/transportProvider.conf of the root: the shipped one on a free port, with these
	 * replacements; answers the port. The port files of servers started before are removed.
	 */
	private static String transports(String... replacements) throws Exception {
		// Deleting old port files means a later connect can only read a file written by the server
		// just started.
		for (String portFile : new String[] {"NMS_FE_Port.html", "NMS_FE_SecondaryPort.html"}) {
			Files.deleteIfExists(server.root.resolve("html").resolve(portFile));
		}
		String port = String.valueOf(SecurityServer.freePort());
		// Each occurrence of the text `9291` in the shipped file becomes the free port.
		String text = Files.readString(Paths.get("conf/transportProvider.conf")).replace("9291", port);
		// Replacements come in from/to pairs, applied in order after the port change; an odd count
		// would index past the end.
		for (int i = 0; i < replacements.length; i += 2) {
			text = text.replace(replacements[i], replacements[i + 1]);
		}
		Files.writeString(server.root.resolve("conf/transportProvider.conf"), text);
		return port;
	}

	/** A client transport's session, opened from an applet whose code base is the web tier's html/. */
	private static SessionTransportProvider connect(TransportProvider client, Object... args) throws Exception {
		client.init(args);
		// Opening the client yields a session provider, and the session must be opened itself
		// before anything is written to it.
		SessionTransportProvider session = (SessionTransportProvider) client.open(new String[0]);
		session.open(new String[0]);
		return session;
	}

	private static SessionTransportProvider tcpClient(String portFile) throws Exception {
		// The TCP client gets the applet, a directory relative to its code base, and the name of
		// the port file that tells it where to connect.
		return connect(new TcpClientTransportImpl(), web.applet(), "../html/", portFile);
	}

	private static void send(SessionTransportProvider session, String id, int size) throws Exception {
		// The PDU carries `size` zero bytes; the servers log each PDU's id and byte count, which
		// is what the tests wait for.
		byte[] pdu = NmsPDU.serializeNmsPDU(new NmsPDU(id, "0", new byte[size]));
		session.write(pdu, pdu.length);
	}

	private static void sendThroughTcpClient(String portFile, String id) throws Exception {
		SessionTransportProvider session = tcpClient(portFile);
		send(session, id, 3);
		session.close();
	}

	@Test
	void feServersOnSslAndTcpTakeClientsWhosePdusAreRead(@TempDir Path home) throws Exception {
		// The password argument before the key store path is changed to `trustpass`. Setup must
		// still succeed: `proto` staying `SSL` shows there was no fallback to TCP.
		String port = transports("<ARGUMENT>storepass</ARGUMENT>\n    <ARGUMENT>conf/server.keystore", "<ARGUMENT>trustpass</ARGUMENT>\n    <ARGUMENT>conf/server.keystore");
		NmsMainFE.proto = "SSL";
		PureServerUtilsFE.initializeServerSocketFE("SSL");
		assertEquals("SSL", NmsMainFE.proto, "the key store is opened with its own password");
		String userHome = System.getProperty("user.home");
		// The SSL client saves the downloaded trust store under `user.home`, so that property
		// points at a temp directory until finally restores it.
		System.setProperty("user.home", home.toString());
		try {
			SSLClientTransportImpl client = new SSLClientTransportImpl();
			// The client asks for one cipher suite only; the assertion below checks that exactly
			// that suite is enabled.
			SessionTransportProvider session = connect(client, web.applet(), port, "50", "html", "NMS_FE_Port.html", "false",
					"conf/server.truststore", "storepass", "conf/server.keystore", "storepass", "TLS_AES_128_GCM_SHA256");
			assertTrue(Files.exists(home.resolve("server.truststore")), "the trust store from the code base");
			assertArrayEquals(new String[] {"TLS_AES_128_GCM_SHA256"}, client.getEnabledCipherSuitesinSSL());
			send(session, "SSL_MODULE", 5);
			assertTrue(logged("MainSocketServerFE : PDU SSL_MODULE of 5 bytes", 1));
			// A PDU of 60,000,000 bytes is sent, and only the next PDU is checked. This proves the
			// server keeps reading the session after a PDU that is too big.
			send(session, "SSL_TOO_BIG", 60000000);
			send(session, "SSL_AFTER_TOO_BIG", 2);
			assertTrue(logged("MainSocketServerFE : PDU SSL_AFTER_TOO_BIG of 2 bytes", 1), "the PDU after one too big");
			session.close();
		} finally {
			System.setProperty("user.home", userHome);
			// The SSL client set these trust store properties; clearing them keeps later tests
			// from inheriting them.
			System.clearProperty("javax.net.ssl.trustStore");
			System.clearProperty("javax.net.ssl.trustStorePassword");
		}

		// With no replacements, the shipped config runs on a new free port, here for TCP.
		transports();
		PureServerUtilsFE.initializeServerSocketFE("TCP");
		sendThroughTcpClient("NMS_FE_Port.html", "TCP_MAIN");
		assertTrue(logged("MainSocketServerFE : PDU TCP_MAIN of 3 bytes", 1));
		// The number of closes seen so far, so the wait after `close` looks for exactly one more.
		int closed = count("GenericSocketServerFE : session closed by");
		SessionTransportProvider session = tcpClient("NMS_FE_SecondaryPort.html");
		send(session, "KEEP_ALIVE", 1);
		send(session, "TCP_MODULE", 7);
		assertTrue(logged("GenericSocketServerFE : PDU TCP_MODULE of 7 bytes", 1));
		// `KEEP_ALIVE` is sent first but never logged as a PDU, while the module PDU after it is
		// logged by the generic server.
		assertFalse(log.toString().contains("PDU KEEP_ALIVE"));
		session.close();
		assertTrue(logged("GenericSocketServerFE : session closed by", closed + 1));
		// The web tier has no such file, so the client cannot learn a port and throws.
		assertThrows(TransportException.class, () -> tcpClient("NoSuchPortFile.html"), "no port file");
	}

	@Test
	void feServersThatCannotBeSetUpFallBackToTcpServersThatTakeClients() throws Exception {
		// In the first case the key store path names a missing file. In the second the SSL server
		// class does not exist, and the SSL entry's port file is renamed away from
		// `NMS_FE_Port.html`.
		String[][] failures = {{"conf/server.keystore", "conf/missing.keystore"},
				{"com.adventnet.management.transport.SSLServerTransportImpl", "no.such.ServerTransport",
						"NMS_FE_Port.html</ARGUMENT>\n    <ARGUMENT>false</ARGUMENT>\n    <ARGUMENT>conf", "SSL_Port.html</ARGUMENT>\n    <ARGUMENT>false</ARGUMENT>\n    <ARGUMENT>conf"}};
		for (int i = 0; i < failures.length; i++) {
			// Each case asks for SSL again, since the previous fallback left `proto` at `TCP`.
			NmsMainFE.proto = "SSL";
			transports(failures[i]);
			PureServerUtilsFE.initializeServerSocketFE("SSL");
			assertEquals("TCP", NmsMainFE.proto);
			// After the fallback, both the main and the secondary TCP servers must take clients
			// and log their PDUs.
			sendThroughTcpClient("NMS_FE_Port.html", "MAIN_AFTER_" + i);
			sendThroughTcpClient("NMS_FE_SecondaryPort.html", "GENERIC_AFTER_" + i);
			assertTrue(logged("MainSocketServerFE : PDU MAIN_AFTER_" + i + " of 3 bytes", 1));
			assertTrue(logged("GenericSocketServerFE : PDU GENERIC_AFTER_" + i + " of 3 bytes", 1));
		}
	}
}
