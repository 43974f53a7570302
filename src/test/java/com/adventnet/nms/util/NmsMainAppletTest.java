/*
 * Runs the client's start through NmsMainApplet.init against a new WebTier for each test. The full
 * login adds an SSL FE server on a free port and a menu file for root. It checks the web login,
 * the socket connection and the menus, and that closing the main frame closes the session and the
 * socket. Other tests cover a refused login and the screen-size centring that init provides.
 * stop() stops the web server and clears the static session state.
 */
package com.adventnet.nms.util;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.management.transport.SSLServerTransportImpl;
import com.adventnet.nms.client.GenericSocketClient;
import com.adventnet.nms.startclient.NmsFrame;
import com.adventnet.nms.startclient.NmsMainApplet;
import com.adventnet.nms.startclient.NmsMainFrame;
import com.adventnet.nms.startnms.MainSocketServerFE;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JApplet;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client's start, NmsMainApplet.init, against a web tier and an SSL FE server on free ports. */
class NmsMainAppletTest {
	WebTier web;

	/**
	 * Named by a menu's ACTION_VALUE. It records the applet passed to init and the latest
	 * instance, so the test can check that the menu opened it.
	 */
	public static class Opened extends JFrame implements NmsFrame {
		static Opened last;
		JApplet applet;

		public void init(JApplet applet) {
			this.applet = applet;
			last = this;
		}
	}

	@BeforeEach
	void start() throws Exception {
		WebTier.assumeDisplay();
		web = new WebTier();
		// Cleared before each test so each init does the full start again.
		NmsClientUtil.initialized = false;
	}

	@AfterEach
	void stop() {
		if (web != null) {
			web.server.stop(0);
		}
		// These statics would otherwise carry one test's login into the next.
		NmsClientUtil.applet = null;
		NmsClientUtil.sessionId = null;
	}

	NmsMainApplet applet(String password, String fePort) {
		return web.applet("USER_NAME", "root", "PASSWORD", password, "LANGUAGE", "en", "COUNTRY", "US",
				"CLIENT_SERVER", "SSL", "NMS_FE_SECONDARY_PORT", fePort);
	}

	@Test
	void logsInConnectsOverSslShowsTheMainFrameAndClosesAll(@TempDir Path home) throws Exception {
		String fePort;
		// Takes a port reported free, then closes the socket so the FE server can bind it.
		try (ServerSocket free = new ServerSocket(0)) {
			fePort = String.valueOf(free.getLocalPort());
		}
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		NmsLogMgr savedLog = NmsLogMgr.MISCUSER;
		// The server's log goes to a buffer so the test can see that the PDU arrived; the finally
		// block restores the logger and user.home.
		NmsLogMgr.MISCUSER = new NmsLogMgr("MISCUSER", new PrintStream(log, true));
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		try {
			Thread server = new Thread(new MainSocketServerFE(SSLServerTransportImpl.class, new String[] {fePort, "50", "html",
					"NMS_FE_Port.html", "false", "conf/server.truststore", "storepass", "conf/server.keystore", "storepass", null}, true));
			// Daemon, so the server thread does not keep the JVM alive.
			server.setDaemon(true);
			server.start();
			// The client downloads this truststore to trust the server's keystore.
			web.files.put("/servlets/com.adventnet.nms.servlets.DownloadTrustStore", Files.readAllBytes(Path.of("conf/server.truststore")));
			// "Open" names a real frame class, while "Bad" names no class and should produce an
			// error dialog.
			web.files.put("/users/root/NmsMenus.xml", ("<MENUS><MENU NAME=\"Mine\"><MENUITEM NAME=\"Open\" ACTION_TYPE=\"frame\" ACTION_VALUE=\""
					+ Opened.class.getName() + "\"/><MENUITEM NAME=\"Bad\" ACTION_VALUE=\"no.Such\"/></MENU></MENUS>").getBytes());

			NmsMainApplet applet = applet("root", fePort);
			applet.init();
			String session = NmsClientUtil.sessionId;
			assertTrue(web.challenges.containsKey(session), "logged in");
			assertEquals(session, applet.getParameter("jsessionid"));
			GenericSocketClient socket = PureClientUtils.genericSocket;
			assertTrue(socket.isConnected());
			socket.send("CLIENT_MODULE", new byte[5]);
			// Polls up to 50 times, 100 ms apart (5 s), for the server's log line.
			for (int i = 0; i < 50 && !log.toString().contains("GenericSocketServerFE : PDU CLIENT_MODULE of 5 bytes"); i++) {
				Thread.sleep(100);
			}
			assertTrue(log.toString().contains("GenericSocketServerFE : PDU CLIENT_MODULE of 5 bytes"), log.toString());

			NmsMainFrame frame = applet.getNmsMainFrame();
			assertTrue(frame.isShowing());
			assertNotNull(NmsClientUtilWindowTest.label(frame, "Connected to the server"));
			JMenu mine = frame.getJMenuBar().getMenu(1);
			assertEquals("Mine", mine.getText(), "the menus of users/root/");
			mine.getItem(0).doClick();
			assertSame(applet, Opened.last.applet);
			assertTrue(Opened.last.isShowing());
			Opened.last.dispose();
			mine.getItem(1).doClick();
			JDialog error = NmsClientUtilTest.errorShown("Cannot open no.Such");
			assertNotNull(error);
			error.dispose();

			// Registered just before closing so it receives "closed" when the socket shuts.
			GenericSocketClientTest.Module module = new GenericSocketClientTest.Module();
			socket.registerForResponses(module, "CLIENT_MODULE");
			// Closing the main frame ends the web session and disconnects the socket. It also
			// clears genericSocket and sets CONNECTION_STATUS to "2".
			frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
			assertFalse(frame.isDisplayable());
			assertFalse(web.challenges.containsKey(session), "the web session is closed");
			assertFalse(socket.isConnected());
			assertNull(PureClientUtils.genericSocket);
			assertEquals("closed", module.got.poll());
			assertEquals("2", applet.getParameter("CONNECTION_STATUS"));
		} finally {
			NmsLogMgr.MISCUSER = savedLog;
			System.setProperty("user.home", userHome);
			// Cleared because the SSL start sets these JVM-wide properties.
			System.clearProperty("javax.net.ssl.trustStore");
			System.clearProperty("javax.net.ssl.trustStorePassword");
		}
	}

	@Test
	void aFailedLoginShowsTheServersMessageAndNoFrame() throws Exception {
		// The login fails before the FE port is used, so no main frame or socket results.
		NmsMainApplet applet = applet("wrong", "1");
		applet.init();
		JDialog error = NmsClientUtilTest.errorShown("Invalid user name or password");
		assertNotNull(error);
		error.dispose();
		assertNull(applet.getNmsMainFrame());
		assertNull(PureClientUtils.genericSocket);

		int challenges = web.challenges.size();
		// Without a PASSWORD parameter, no login request reaches the web tier.
		applet = web.applet("USER_NAME", "root", "LANGUAGE", "en", "COUNTRY", "US");
		applet.init();
		assertEquals(challenges, web.challenges.size(), "no password, no login");
		assertNull(applet.getNmsMainFrame());
	}

	@Test
	void theStartGivesTheScreenSizeSoWindowsAreCentredThenCascaded() throws Exception {
		// Cleared and all windows disposed, so the screen size must come from init and the cascade
		// starts from the centre.
		NmsClientUtil.screenSize = null;
		NmsClientUtil.screenCenter = null;
		for (Window w : Window.getWindows()) {
			w.dispose();
		}
		SwingUtilities.invokeAndWait(() -> { });
		applet("wrong", "1").init();
		NmsClientUtilTest.errorShown("Invalid user name or password").dispose();
		NmsClientUtil.showInfo("first");
		NmsClientUtil.showInfo("second");
		List<Point> shown = new ArrayList<>();
		for (Window w : Window.getWindows()) {
			if (w instanceof ErrorDialog && w.isShowing()) {
				shown.add(w.getLocation());
				w.dispose();
			}
		}
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// A 400 by 200 info dialog sits at half the screen less 200 across and less 100 + 50 down;
		// the second is 20 right and 20 lower.
		Point centred = new Point(screen.width / 2 - 200, screen.height / 2 - 150);
		assertEquals(List.of(centred, new Point(centred.x + 20, centred.y + 20)), shown);
	}
}
