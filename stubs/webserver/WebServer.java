/*
 * Every request goes through handle. It cuts a ";jsessionid=" suffix off the path and answers five
 * servlet paths with one line of text. Any other path gets a file under the root directory, or
 * 404. Logins share the static sessions table: GetChallengeServlet stores a challenge under a new
 * random id. AuthenticationServlet checks the digest with authenticateUser when that session holds
 * a challenge, and with isPasswordCorrect otherwise, handing out a new SessionId when none was
 * sent. InvalidateSession removes the entry. main starts the server before running NmsMainFE.main
 * in the same thread.
 */
package webserver;

import com.adventnet.nms.startnms.NmsMainFE;
import com.adventnet.nms.util.CommonUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtilsFE;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.TransportXMLReader;
import com.adventnet.security.AuthUtil;
import com.adventnet.security.authentication.AuthenticationException;
import com.adventnet.security.authorization.AuthorizationAdmin;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Hashtable;
import java.util.Properties;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the server's web tier (its servlets), which is not part of this
 * code: an HTTP server (HTTPS with the key store of conf/transportProvider.conf
 * when WEBSERVER_PROTOCOL is https) on WEBSERVER_PORT that answers the servlet
 * paths the client calls through the server's own calls, and serves every other
 * path as a file under the root. Its main then starts the server in this JVM.
 */
public class WebServer {
	private static final String SERVLETS = "/servlets/com.adventnet.nms.servlets.";

	private static final String CONNECTION_CHECK = "/unauthenticatedservlets/com.adventnet.nms.servlets.ConnectionCheckServlet";

	private static final Hashtable<String, Session> sessions = new Hashtable<String, Session>();

	private static class Session {
		String challenge;

		String loggedInUser;
	}

	public static void main(String[] args) throws Exception {
		String port = NmsUtil.getParameter("WEBSERVER_PORT");
		InetSocketAddress address = new InetSocketAddress(port == null ? 9090 : Integer.parseInt(port));
		HttpServer server;
		if (NmsUtil.getProtocolName().equalsIgnoreCase("https")) {
			String[] ssl = transportArguments();
			KeyStore keyStore = KeyStore.getInstance("JKS");
			InputStream in = CommonUtil.openFile(new File(PureUtils.rootDir + ssl[7]));
			try {
				keyStore.load(in, ssl[8].toCharArray());
			} finally {
				in.close();
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keyStore, ssl[8].toCharArray());
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(address, 0);
			https.setHttpsConfigurator(new HttpsConfigurator(context));
			server = https;
		} else {
			server = HttpServer.create(address, 0);
		}
		server.createContext("/", WebServer::handle);
		server.start();
		System.out.println("Web server started on port " + server.getAddress().getPort());
		NmsMainFE.main(args);
	}

	private static String[] transportArguments() throws Exception {
		InputStream in = CommonUtil.openFile(new File(PureUtils.rootDir + "conf/transportProvider.conf"));
		try {
			return (String[]) new TransportXMLReader(in, "SSL").getArguments();
		} finally {
			in.close();
		}
	}

	private static void handle(HttpExchange ex) {
		try (ex) {
			ex.getRequestBody().readAllBytes();
			String path = ex.getRequestURI().getRawPath();
			String sessionId = null;
			int semi = path.indexOf(";jsessionid=");
			if (semi != -1) {
				sessionId = path.substring(semi + ";jsessionid=".length());
				path = path.substring(0, semi);
			}
			Properties query = query(ex.getRequestURI().getRawQuery());
			String answer = null;
			if (path.equals(CONNECTION_CHECK)) {
				answer = "Connected to the web server Successfully";
			} else if (path.equals(SERVLETS + "GetChallengeServlet")) {
				answer = getChallenge(ex, query);
			} else if (path.equals(SERVLETS + "AuthenticationServlet")) {
				answer = authenticate(ex, query, sessionId);
			} else if (path.equals(SERVLETS + "ChangePasswordServlet")) {
				answer = changePassword(ex);
			} else if (path.equals(SERVLETS + "InvalidateSession")) {
				answer = sessions.remove(sessionId == null ? "" : sessionId) != null ? "Session closed" : "No such session";
			}
			byte[] body = null;
			if (answer != null) {
				body = (answer + "\n").getBytes("UTF-8");
			} else {
				File file = path.equals(SERVLETS + "DownloadTrustStore")
						? new File(PureUtils.rootDir + transportArguments()[5])
						: new File(PureUtils.rootDir, URLDecoder.decode(path, "UTF-8"));
				String root = new File(PureUtils.rootDir).getCanonicalPath() + File.separator;
				if (file.isFile() && file.getCanonicalPath().startsWith(root)) {
					body = Files.readAllBytes(file.toPath());
				}
			}
			if (body == null) {
				ex.sendResponseHeaders(404, -1);
			} else {
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static Properties query(String rawQuery) throws Exception {
		Properties query = new Properties();
		if (rawQuery != null) {
			String[] pairs = rawQuery.split("&");
			for (int i = 0; i < pairs.length; i++) {
				int eq = pairs[i].indexOf('=');
				if (eq > 0) {
					query.setProperty(URLDecoder.decode(pairs[i].substring(0, eq), "UTF-8"),
							URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8"));
				}
			}
		}
		return query;
	}

	private static Properties userProperties(Properties query) {
		Properties props = new Properties();
		String host = query.getProperty("hostAddress", query.getProperty("hostaddress"));
		if (host != null) {
			props.setProperty("hostname", host);
		}
		if (query.getProperty("hostPort") != null) {
			props.setProperty("hostport", query.getProperty("hostPort"));
		}
		return props;
	}

	private static String header(HttpExchange ex, String name) throws Exception {
		String value = ex.getRequestHeaders().getFirst(name);
		return value == null ? null : URLDecoder.decode(value, "UTF-8");
	}

	private static String getChallenge(HttpExchange ex, Properties query) throws Exception {
		String challenge;
		try {
			challenge = PureServerUtilsFE.getChallenge(ex.getRequestHeaders().getFirst("userName"), userProperties(query));
		} catch (AuthenticationException e) {
			if (NmsUtil.GetString("No such user").equals(e.getMessage())) {
				return "No such user";
			}
			return String.valueOf(e.getMessage());
		}
		if (challenge == null) {
			return "No such user";
		}
		Session session = new Session();
		session.challenge = challenge;
		String id = UUID.randomUUID().toString();
		sessions.put(id, session);
		return "jsessionid=" + id + ";challenge=" + URLEncoder.encode(challenge, "UTF-8");
	}

	private static String authenticate(HttpExchange ex, Properties query, String sessionId) throws Exception {
		String userName = ex.getRequestHeaders().getFirst("userName");
		String digest = header(ex, "messageDigest");
		Session session = sessionId == null ? null : sessions.get(sessionId);
		boolean authenticated;
		try {
			if (session != null && session.challenge != null) {
				authenticated = PureServerUtilsFE.authenticateUser(userName, digest, userProperties(query));
			} else {
				authenticated = PureServerUtilsFE.isPasswordCorrect(userName, digest, userProperties(query));
			}
		} catch (AuthenticationException e) {
			return e.getMessage() != null ? e.getMessage() : NmsUtil.GetString("Invalid user name or password");
		}
		if (!authenticated) {
			return NmsUtil.GetString("Invalid user name or password");
		}
		String newSession = "";
		if (session == null) {
			session = new Session();
			sessionId = UUID.randomUUID().toString();
			sessions.put(sessionId, session);
			newSession = "SessionId=" + sessionId + "\n";
		}
		session.loggedInUser = userName;
		return newSession + "Success";
	}

	private static String changePassword(HttpExchange ex) throws Exception {
		String userName = ex.getRequestHeaders().getFirst("userName");
		String curPassword = header(ex, "curPassword");
		String newPassword = header(ex, "newPassword");
		String age = ex.getRequestHeaders().getFirst("passwordAge");
		boolean reset = "true".equals(ex.getRequestHeaders().getFirst("resetPassword"));
		AuthorizationAdmin admin = (AuthorizationAdmin) NmsUtil.getAPI("NmsAuthAdminAPI");
		if (admin == null || (newPassword == null && !reset)) {
			return "failure";
		}
		try {
			if (reset) {
				return admin.resetPassword(userName) ? "success" : "failure";
			}
			boolean changed = admin.changePassword(userName, curPassword == null ? null : AuthUtil.decryptString(curPassword, ""),
					AuthUtil.decryptString(newPassword, ""), age == null || age.trim().length() == 0 ? 0 : Integer.parseInt(age.trim()));
			return changed ? "success" : "failure";
		} catch (Exception e) {
			return "failure";
		}
	}
}
