/*
 * A constructor starts an HTTP server on an ephemeral localhost port, and every request goes to
 * `handle`. `handle` answers the four servlet names from in-memory passwords, challenges and
 * expired users. Any other path is served from `files`, then from disk under `dir`, and otherwise
 * gets a 404. Tests set up state by writing these fields directly and read back `requests`,
 * `lastDigest` and `shown`.
 */
package com.adventnet.nms.util;

import com.adventnet.management.transport.TcpServerTransportImpl;
import com.adventnet.nms.startclient.NmsMainApplet;
import com.adventnet.security.AuthUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.GraphicsEnvironment;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * A small web tier for the client's tests: files under dir, the project root
 * unless set (or set in files), and the servlets of the login, the password
 * change and the end of a session, as DESIGN.md section 7 describes them. Also
 * the applet host: a stub whose code and document base is html/ on this server.
 * For a whole test class, {@code @RegisterExtension static final WebTier web =
 * new WebTier();} skips the class without a display and stops the server after it.
 */
class WebTier implements AppletStub, AppletContext, BeforeAllCallback, AfterAllCallback {
	final HttpServer server;
	/**
	 * A mutable copy, so a password change can overwrite an entry; it starts with `root`/`root`.
	 */
	final Map<String, String> passwords = new HashMap<>(Map.of("root", "root"));
	/**
	 * Challenges keyed by session id. A key being present is what makes a session open for a
	 * password change, and `InvalidateSession` removes it.
	 */
	final Map<String, String> challenges = new HashMap<>();
	/**
	 * Users who pass authentication but are told their password has expired; a reset or a change
	 * clears them.
	 */
	final Set<String> expired = new HashSet<>();
	/**
	 * Keyed by the raw request path and checked before the disk, so tests can serve bytes that
	 * exist nowhere else.
	 */
	final Map<String, byte[]> files = new HashMap<>();
	/**
	 * Applet parameters, replaced on every `applet` call.
	 */
	final Map<String, String> params = new HashMap<>();
	/**
	 * Each URL passed to `showDocument`, with the target appended after a space when one is given.
	 */
	final List<String> shown = new ArrayList<>();
	int requests;
	String lastDigest;
	TcpServerTransportImpl fe;
	File dir = new File(".");

	WebTier() {
		try {
			// Port 0 lets the system pick a free port; `port()` reads back which one it chose.
			server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// One context at `/` sends every path to `handle`, which does its own routing.
		server.createContext("/", this::handle);
		server.start();
	}

	public void beforeAll(ExtensionContext context) {
		assumeDisplay();
	}

	public void afterAll(ExtensionContext context) {
		server.stop(0);
		// Clears the client's static applet and session so the next test class starts without
		// them.
		NmsClientUtil.applet = null;
		NmsClientUtil.sessionId = null;
	}

	static void assumeDisplay() {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
	}

	int port() {
		return server.getAddress().getPort();
	}

	/**
	 * A TCP FE transport server on a free port; its port file is served as
	 * html/NMS_FE_SecondaryPort.html, where the client's TCP transport reads it.
	 */
	TcpServerTransportImpl feServer() throws Exception {
		fe = new TcpServerTransportImpl();
		// The port file is written under a directory named from this server's port. It is then
		// copied into `files`, because the client reads it through HTTP, not from disk.
		fe.init(new String[] {"0", "50", "target/fe-" + port(), "NMS_FE_SecondaryPort.html"});
		files.put("/html/NMS_FE_SecondaryPort.html", Files.readAllBytes(new File("target/fe-" + port(), "NMS_FE_SecondaryPort.html").toPath()));
		return fe;
	}

	/** The properties of NmsClientUtil.authenticateUser for a login through this server. */
	Properties login(String user, String password) {
		Properties p = new Properties();
		p.setProperty("USER_NAME", user);
		p.setProperty("PASSWORD", password);
		p.setProperty("HOST", "localhost");
		p.setProperty("PORT", String.valueOf(port()));
		p.setProperty("HOSTADDRESS", "127.0.0.1");
		return p;
	}

	/** An NmsMainApplet hosted on this server, with these parameters. */
	NmsMainApplet applet(String... nameValues) {
		assumeDisplay();
		// Parameters from an earlier applet are dropped first.
		params.clear();
		for (int i = 0; i < nameValues.length; i += 2) {
			params.put(nameValues[i], nameValues[i + 1]);
		}
		NmsMainApplet applet = new NmsMainApplet();
		applet.setStub(this);
		return applet;
	}

	/**
	 * Synchronized because the maps and counters are changed while handling requests and read by
	 * tests.
	 */
	private synchronized void handle(HttpExchange ex) {
		// Try-with-resources closes the exchange on every path, including after an exception.
		try (ex) {
			requests++;
			// `normalize` folds `..` segments, so `/html/../servlets/X` becomes `/servlets/X`; the
			// raw path keeps its percent-encoding.
			String path = ex.getRequestURI().normalize().getRawPath();
			String name = path.substring(path.lastIndexOf('/') + 1);
			int semi = name.indexOf(";jsessionid=");
			// The 12 skipped characters are `;jsessionid=`. For
			// `com.x.AuthenticationServlet;jsessionid=abc`, the session is `abc` and the servlet
			// is `com.x.AuthenticationServlet`.
			String session = semi < 0 ? null : name.substring(semi + 12);
			String servlet = semi < 0 ? name : name.substring(0, semi);
			String user = ex.getRequestHeaders().getFirst("userName");
			String answer = null;
			if (servlet.endsWith(".GetChallengeServlet")) {
				if (!passwords.containsKey(user)) {
					answer = "No such user";
				} else {
					// Each challenge opens a new session under a random id; the challenge is
					// URL-encoded for the reply.
					String id = UUID.randomUUID().toString();
					challenges.put(id, AuthUtil.getChallenge());
					answer = "jsessionid=" + id + ";challenge=" + URLEncoder.encode(challenges.get(id), "UTF-8");
				}
			} else if (servlet.endsWith(".AuthenticationServlet")) {
				lastDigest = URLDecoder.decode(ex.getRequestHeaders().getFirst("messageDigest"), "UTF-8");
				String challenge = challenges.get(session);
				String password = passwords.get(user);
				// Without a challenge for the session, the digest must equal the stored password
				// itself. With one, it must equal the challenge key. A wrong login is reported
				// before an expired one.
				boolean ok = password != null && (challenge == null ? password.equals(lastDigest)
						: AuthUtil.getChallengeKey(user, password, challenge).equals(lastDigest));
				answer = !ok ? "Invalid user name or password" : expired.contains(user) ? "User's password is expired" : "Success";
			} else if (servlet.endsWith(".ChangePasswordServlet") && ex.getRequestHeaders().containsKey("resetPassword")) {
				// A reset succeeds only for a user marked expired, and it clears that mark.
				answer = expired.remove(user) ? "success" : "failure";
			} else if (servlet.endsWith(".ChangePasswordServlet")) {
				// Both passwords arrive URL-encoded and encrypted, so they are decoded before
				// being decrypted.
				String cur = AuthUtil.decryptString(URLDecoder.decode(ex.getRequestHeaders().getFirst("curPassword"), "UTF-8"), "");
				String pwd = AuthUtil.decryptString(URLDecoder.decode(ex.getRequestHeaders().getFirst("newPassword"), "UTF-8"), "");
				// The change needs an open session and the right current password; only then is
				// the password replaced and the expiry cleared.
				boolean ok = challenges.containsKey(session) && cur.equals(passwords.get(user));
				if (ok) {
					passwords.put(user, pwd);
					expired.remove(user);
				}
				answer = ok ? "success" : "failure";
			} else if (servlet.endsWith(".InvalidateSession")) {
				answer = challenges.remove(session) != null ? "Session closed" : "No such session";
			}
			// A servlet answer ends with a newline. Anything else comes from `files`, then from a
			// file under `dir`, and otherwise gets a 404 with length -1, meaning no body.
			byte[] body = answer != null ? (answer + "\n").getBytes("UTF-8") : files.get(path);
			File file = new File(dir, path);
			if (body == null && file.isFile()) {
				body = Files.readAllBytes(file.toPath());
			}
			ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				ex.getResponseBody().write(body);
			}
		} catch (Exception e) {
			// The error is only printed; the client sees whatever was sent before, or a closed
			// exchange.
			e.printStackTrace();
		}
	}

	URL base() {
		try {
			return new URL("http://localhost:" + port() + "/html/");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public boolean isActive() { return true; }
	/**
	 * Both bases are `html/` on this server, so relative paths the applet builds, such as
	 * `../servlets/...`, reach `handle`.
	 */
	public URL getDocumentBase() { return base(); }
	public URL getCodeBase() { return base(); }
	public String getParameter(String name) { return params.get(name); }
	public AppletContext getAppletContext() { return this; }
	public void appletResize(int width, int height) { }

	public AudioClip getAudioClip(URL url) { return null; }
	public Image getImage(URL url) { return null; }
	public Applet getApplet(String name) { return null; }
	public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
	public void showDocument(URL url) { shown.add(url.toString()); }
	public void showDocument(URL url, String target) { shown.add(url + " " + target); }
	public void showStatus(String status) { }
	public void setStream(String key, InputStream stream) { }
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
