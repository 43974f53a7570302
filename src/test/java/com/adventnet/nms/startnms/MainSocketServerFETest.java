package com.adventnet.nms.startnms;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.management.transport.SSLClientTransportImpl;
import com.adventnet.management.transport.SSLServerTransportImpl;
import com.adventnet.management.transport.SessionTransportProvider;
import com.adventnet.management.transport.TcpClientTransportImpl;
import com.adventnet.management.transport.TcpServerTransportImpl;
import com.adventnet.management.transport.TransportException;
import com.adventnet.management.transport.TransportProvider;
import com.adventnet.nms.protocol.NmsPDU;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.PureUtils;
import com.sun.net.httpserver.HttpServer;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainSocketServerFETest {
	private static final ByteArrayOutputStream log = new ByteArrayOutputStream();

	private static NmsLogMgr savedLog;

	private static HttpServer web;

	private static Applet applet;

	@BeforeAll
	static void setUp() throws Exception {
		Constructor<NmsLogMgr> logMgr = NmsLogMgr.class.getDeclaredConstructor(String.class, PrintStream.class);
		logMgr.setAccessible(true);
		savedLog = NmsLogMgr.MISCUSER;
		NmsLogMgr.MISCUSER = logMgr.newInstance("MISCUSER", new PrintStream(log, true));

		web = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		web.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			File file = path.endsWith("/com.adventnet.nms.servlets.DownloadTrustStore")
					? new File(PureUtils.rootDir + "conf/server.truststore") : new File(PureUtils.rootDir + path.substring(1));
			if (file.isFile()) {
				byte[] body = Files.readAllBytes(file.toPath());
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		web.start();
		URL codeBase = new URL("http://localhost:" + web.getAddress().getPort() + "/classes/");
		applet = new Applet();
		applet.setStub(new AppletStub() {
			public boolean isActive() {
				return true;
			}

			public URL getDocumentBase() {
				return codeBase;
			}

			public URL getCodeBase() {
				return codeBase;
			}

			public String getParameter(String name) {
				return null;
			}

			public AppletContext getAppletContext() {
				return null;
			}

			public void appletResize(int width, int height) {
			}
		});
	}

	@AfterAll
	static void tearDown() {
		NmsLogMgr.MISCUSER = savedLog;
		web.stop(0);
	}

	private static void startServer(Class transportClass, String[] args, boolean generic) throws Exception {
		Thread server = new Thread(new MainSocketServerFE(transportClass, args, generic));
		server.setDaemon(true);
		server.start();
	}

	private static SessionTransportProvider connect(TransportProvider client, Object[] args) throws Exception {
		client.init(args);
		SessionTransportProvider session = (SessionTransportProvider) client.open(new String[0]);
		session.open(new String[0]);
		return session;
	}

	private static void send(SessionTransportProvider session, String id, byte[] data) throws Exception {
		byte[] pdu = NmsPDU.serializeNmsPDU(new NmsPDU(id, "0", data));
		session.write(pdu, pdu.length);
	}

	private static boolean logged(String text) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			if (log.toString().contains(text)) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

	private static String freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return String.valueOf(socket.getLocalPort());
		}
	}

	@Test
	void tcpClientFindsThePortFileAndItsPdusAreReadUntilItCloses() throws Exception {
		startServer(TcpServerTransportImpl.class,
				new String[] {"0", "50", "target/fe-test", "NMS_FE_SecondaryPort.html", "false", null}, true);
		SessionTransportProvider session = connect(new TcpClientTransportImpl(),
				new Object[] {applet, "../target/fe-test/", "NMS_FE_SecondaryPort.html", null, null, null});
		send(session, "KEEP_ALIVE", new byte[1]);
		send(session, "TCP_MODULE", new byte[7]);
		assertTrue(logged("GenericSocketServerFE : PDU TCP_MODULE of 7 bytes"));
		assertFalse(log.toString().contains("PDU KEEP_ALIVE"));
		session.close();
		assertTrue(logged("GenericSocketServerFE : session closed by"));
	}

	@Test
	void sslClientGetsTheTrustStoreFromItsCodeBaseAndItsPdusAreRead(@TempDir Path home) throws Exception {
		String port = freePort();
		startServer(SSLServerTransportImpl.class, new String[] {port, "50", "html", "NMS_FE_Port.html", "false",
				"conf/server.truststore", "storepass", "conf/server.keystore", "storepass", null}, false);
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		try {
			SessionTransportProvider session = connect(new SSLClientTransportImpl(), new Object[] {applet, port, "50", "html",
					"NMS_FE_Port.html", "false", "conf/server.truststore", "storepass", "conf/server.keystore", "storepass"});
			assertTrue(Files.exists(home.resolve("server.truststore")));
			send(session, "SSL_MODULE", new byte[5]);
			assertTrue(logged("MainSocketServerFE : PDU SSL_MODULE of 5 bytes"));
			session.close();
		} finally {
			System.setProperty("user.home", userHome);
			System.clearProperty("javax.net.ssl.trustStore");
			System.clearProperty("javax.net.ssl.trustStorePassword");
		}
	}

	@Test
	void aServerThatCannotBeSetUpFailsWhenConstructed() throws Exception {
		String[] tcpArgs = {"0", "50", "target/fe-test", "NMS_FE_Port.html", "false", null};
		assertThrows(ClassCastException.class, () -> new MainSocketServerFE(Object.class, tcpArgs));
		String[] sslArgs = {freePort(), "50", "html", "NMS_FE_Port.html", "false",
				"conf/server.truststore", "storepass", "conf/missing.keystore", "storepass", null};
		assertThrows(TransportException.class, () -> new MainSocketServerFE(SSLServerTransportImpl.class, sslArgs, false));
	}
}
