package com.adventnet.nms.security;

import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.security.AuthUtil;
import com.adventnet.security.authentication.AuthTicket;
import com.adventnet.security.authentication.AuthenticationAPI;
import com.adventnet.security.authorization.SecurityConfReader;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * A server root for the security tests, for a whole test class
 * ({@code @RegisterExtension static final SecurityServer server = new SecurityServer("name")}):
 * a temporary folder holding copies of the shipped conf files, a registry on a free port, and an
 * in-memory database in NmsUtil.relapi with the shipped securitydbData.xml loaded.
 */
public class SecurityServer implements BeforeAllCallback, AfterAllCallback {
	/**
	 * This is captured when the class loads, before any test moves PureUtils.rootDir, so
	 * restoreRoot can return to it.
	 */
	private static final String PROJECT_ROOT = PureUtils.rootDir;

	public final String url;

	public Path root;

	public int port;

	public Registry registry;

	public SecurityServer(String dbName) {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so update and
		// query see the same data as relapi. A name per test class keeps the databases apart.
		url = "jdbc:h2:mem:" + dbName + ";DB_CLOSE_DELAY=-1";
	}

	public void beforeAll(ExtensionContext context) throws Exception {
		root = Files.createTempDirectory("security");
		Path conf = Files.createDirectories(root.resolve("conf"));
		// The files are copied from conf under the working directory, so tests must run from the
		// project folder.
		for (String name : new String[] {"SecurityTables.sql", "securitydbData.xml", "database_params.conf"}) {
			Files.copy(Paths.get("conf", name), conf.resolve(name));
		}
		port = freePort();
		// This must come before the load, because it points PureUtils.rootDir at the temporary
		// root, and the load then reads the copied securitydbData.xml.
		parameters(root, "REGISTRY_PORT " + port + "\n");
		registry = LocateRegistry.createRegistry(port);
		Properties props = new Properties();
		props.setProperty("DRIVER", "org.h2.Driver");
		props.setProperty("URL", url);
		props.setProperty("USERNAME", "sa");
		NmsUtil.relapi = new RelationalAPI(props);
		new SecurityConfReader().process(NmsUtil.relapi, PureUtils.rootDir);
	}

	public void afterAll(ExtensionContext context) throws Exception {
		// The registry is unexported so its port is released before the next test class.
		UnicastRemoteObject.unexportObject(registry, true);
		NmsUtil.relapi = null;
		// The root is restored before deletion, so nothing still points into the removed folder.
		restoreRoot();
		try (Stream<Path> files = Files.walk(root)) {
			// Reverse order deletes each file before the folder that holds it.
			files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}

	/**
	 * This remembers every port handed out, so two classes in one JVM never get the same one even
	 * if the system offers it again.
	 */
	private static final Set<Integer> portsGiven = new HashSet<>();

	/** A port that nothing listens on now, and that no earlier call gave. */
	public static synchronized int freePort() throws Exception {
		while (true) {
			// Port 0 lets the system pick a free port. The socket closes before returning, so the
			// port is only free at that moment.
			try (ServerSocket s = new ServerSocket(0)) {
				if (portsGiven.add(s.getLocalPort())) {
					return s.getLocalPort();
				}
			}
		}
	}

	/** Makes root the server root, with these lines as its conf/serverparameters.conf. */
	public static void parameters(Path root, String text) throws Exception {
		Files.createDirectories(root.resolve("conf"));
		Files.writeString(root.resolve("conf/serverparameters.conf"), text);
		// This sets the global root for the whole JVM until restoreRoot; readParameters then
		// re-reads the new file.
		PureUtils.rootDir = root.toString() + "/";
		NmsUtil.readParameters();
	}

	/** Makes the project the server root again, with its own server parameters. */
	public static void restoreRoot() {
		PureUtils.rootDir = PROJECT_ROOT;
		NmsUtil.readParameters();
	}

	/** The ticket of a user's challenge and response. */
	public static AuthTicket ticket(String user, String password, String challenge) throws Exception {
		AuthTicket ticket = new AuthTicket();
		ticket.setKey(AuthUtil.getChallengeKey(user, password, challenge));
		return ticket;
	}

	/** A login by challenge and response through the authentication API. */
	public static boolean login(AuthenticationAPI api, String user, String password) throws Exception {
		return api.verifyCredentials(user, ticket(user, password, api.getChallenge(user, null)));
	}

	/** Runs an update on the database, the values as parameters. */
	public void update(String sql, Object... values) throws Exception {
		// Each call opens its own connection, as user sa with an empty password, like relapi.
		try (Connection c = DriverManager.getConnection(url, "sa", ""); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			ps.executeUpdate();
		}
	}

	/** The first column of the first row of a query, the values as parameters. */
	public Object query(String sql, Object... values) throws Exception {
		try (Connection c = DriverManager.getConnection(url, "sa", ""); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				// The result is null when the query returns no row.
				return rs.next() ? rs.getObject(1) : null;
			}
		}
	}

	/** A user's STATUS in UserConfTable. */
	public Object status(String user) throws Exception {
		return query("select STATUS from UserConfTable where USERNAME=?", user);
	}
}
