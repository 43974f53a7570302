package com.adventnet.nms.util;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.management.transport.SessionTransportProvider;
import com.adventnet.management.transport.TcpClientTransportImpl;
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

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.NotBoundException;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PureServerUtilsFETest {
	@TempDir
	static Path root;

	static SecurityServer server;

	static NmsAuthenticationManager authentication;

	static final ByteArrayOutputStream log = new ByteArrayOutputStream();

	static NmsLogMgr savedLog;

	static int bePort;

	@BeforeAll
	static void start() throws Exception {
		server = new SecurityServer(root, "pureserverutilsfe");
		server.load();
		bePort = freePort();
		Files.writeString(root.resolve("conf/serverparameters.conf"), "REGISTRY_PORT " + server.port + "\nBE_PORT " + bePort + "\n");
		NmsUtil.readParameters();
		savedLog = NmsLogMgr.MISCUSER;
		NmsLogMgr.MISCUSER = new NmsLogMgr("MISCUSER", new PrintStream(log, true));
		authentication = new NmsAuthenticationManager();
		authentication.callMain(new String[0]);
	}

	@AfterAll
	static void stop() throws Exception {
		authentication.shutDown();
		NmsLogMgr.MISCUSER = savedLog;
		server.close();
	}

	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	private static boolean logged(String text, int times) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			if (log.toString().split(java.util.regex.Pattern.quote(text), -1).length - 1 >= times) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

	@Test
	void feLinksToTheBeInItsThreeFormsAndTheBeLogsItReady() throws Exception {
		PureServerUtilsBE.serverSocketBE = new MainSocketServerBE(bePort);
		Thread be = new Thread(PureServerUtilsBE.serverSocketBE);
		be.setDaemon(true);
		be.start();
		PureServerUtilsFE.initializeClientSocketFE(true);
		assertTrue(logged("(same JVM)", 1));

		PureServerUtilsFE.be_port = bePort;
		PureServerUtilsFE.initializeClientSocketFE();
		assertTrue(PureServerUtilsFE.clientSocketFE.connected);
		PureServerUtilsFE.initializeClientSocketFE("localhost");
		assertTrue(PureServerUtilsFE.clientSocketFE.connected);
		assertTrue(logged(" /127.0.0.1:", 2), log.toString());
		assertTrue(logged("FE ready: ", 3));

		PureServerUtilsFE.be_port = freePort();
		PureServerUtilsFE.initializeClientSocketFE("localhost");
		assertFalse(PureServerUtilsFE.clientSocketFE.connected);
		PureServerUtilsFE.be_port = 2000;
	}

	@Test
	void passwordCheckGoesThroughTheRegisteredAuthenticationAPI() throws Exception {
		assertTrue(PureServerUtilsFE.isPasswordCorrect("root", "root"));
		assertFalse(PureServerUtilsFE.isPasswordCorrect("root", "guest"));
		assertFalse(PureServerUtilsFE.isPasswordCorrect(" ", "root"));
		assertFalse(PureServerUtilsFE.isPasswordCorrect("root", ""));
		assertFalse(PureServerUtilsFE.isPasswordCorrect("nobody", "root"));

		String challenge = PureServerUtilsFE.getChallenge("guest");
		assertTrue(PureServerUtilsFE.authenticateUser("guest", AuthUtil.getChallengeKey("guest", "guest", challenge)));
		challenge = PureServerUtilsFE.getChallenge("guest");
		assertFalse(PureServerUtilsFE.authenticateUser("guest", AuthUtil.getChallengeKey("guest", "root", challenge)));
		assertFalse(PureServerUtilsFE.authenticateUser("", "guest"));
		assertThrows(AuthenticationException.class, () -> PureServerUtilsFE.getChallenge("nobody"));
	}

	@Test
	void lookupBEAPIAsksRMIAccessAPIInSecureModeAndTheRegistryOtherwise() throws Exception {
		GenericBEAPI api = GenericBEAPIImpl.getInstance();
		NmsUtil.setAPI("GenericBEAPI", (CommonModuleAPI) api);
		PureServerUtilsFE.be_registry_port = server.port;
		Properties props = NmsMainFE.getCommandLineProps();
		props.setProperty("BE_IN_SECURE_MODE", "true");
		props.setProperty("USERNAME", "root");
		props.setProperty("PASSWORD", "root");
		try {
			GenericBEAPI secured = (GenericBEAPI) PureServerUtilsFE.lookupBEAPI("GenericBEAPI");
			assertEquals(bePort, secured.getBEServerContext().getBEPort());
			props.setProperty("PASSWORD", "guest");
			assertThrows(RMIAccessException.class, () -> PureServerUtilsFE.lookupBEAPI("GenericBEAPI"));

			props.remove("BE_IN_SECURE_MODE");
			assertThrows(NotBoundException.class, () -> PureServerUtilsFE.lookupBEAPI("GenericBEAPI"));
			server.registry.rebind("GenericBEAPI", api);
			NmsMainFE.singleJVM = false;
			assertEquals(server.port, PureServerUtilsFE.getBEServerContext().getRegistryPort());
			server.registry.unbind("GenericBEAPI");
			assertNull(PureServerUtilsFE.getBEServerContext());
			NmsMainFE.singleJVM = true;
			assertEquals(bePort, PureServerUtilsFE.getBEServerContext().getBEPort());
		} finally {
			props.clear();
			NmsMainFE.singleJVM = true;
			NmsUtil.setAPI("GenericBEAPI", null);
			PureServerUtilsFE.be_registry_port = 1099;
		}
	}

	private static void sendThroughTcpClient(String portFile, String id) throws Exception {
		URL codeBase = new URL(root.toUri().toURL(), "classes/");
		Applet applet = new Applet();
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
		TcpClientTransportImpl client = new TcpClientTransportImpl();
		client.init(new Object[] {applet, "../html/", portFile});
		SessionTransportProvider session = (SessionTransportProvider) client.open(new String[0]);
		session.open(new String[0]);
		byte[] pdu = NmsPDU.serializeNmsPDU(new NmsPDU(id, "0", new byte[3]));
		session.write(pdu, pdu.length);
		session.close();
	}

	@Test
	void feServersThatCannotBeSetUpFallBackToTcpServersThatTakeClients() throws Exception {
		String shipped = Files.readString(Paths.get("conf/transportProvider.conf"));
		Files.writeString(root.resolve("conf/transportProvider.conf"),
				shipped.replace("9291", String.valueOf(freePort())).replace("conf/server.keystore", "conf/missing.keystore"));
		PureServerUtilsFE.initializeServerSocketFE("SSL");
		assertEquals("TCP", NmsMainFE.proto);
		sendThroughTcpClient("NMS_FE_Port.html", "MAIN_AFTER_SSL");
		sendThroughTcpClient("NMS_FE_SecondaryPort.html", "GENERIC_AFTER_SSL");
		assertTrue(logged("MainSocketServerFE : PDU MAIN_AFTER_SSL of 3 bytes", 1));
		assertTrue(logged("GenericSocketServerFE : PDU GENERIC_AFTER_SSL of 3 bytes", 1));

		NmsMainFE.proto = "SSL";
		Files.writeString(root.resolve("conf/transportProvider.conf"), shipped.replace("9291", String.valueOf(freePort()))
				.replace("com.adventnet.management.transport.SSLServerTransportImpl", "no.such.ServerTransport"));
		PureServerUtilsFE.initializeServerSocketFE("SSL");
		assertEquals("TCP", NmsMainFE.proto);
		sendThroughTcpClient("NMS_FE_Port.html", "MAIN_NO_CLASS");
		sendThroughTcpClient("NMS_FE_SecondaryPort.html", "GENERIC_NO_CLASS");
		assertTrue(logged("MainSocketServerFE : PDU MAIN_NO_CLASS of 3 bytes", 1));
		assertTrue(logged("GenericSocketServerFE : PDU GENERIC_NO_CLASS of 3 bytes", 1));
	}
}
