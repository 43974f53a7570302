package com.adventnet.nms.security;

import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.security.authorization.SecurityConfReader;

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
import java.util.Properties;

/**
 * A server root for the security tests: a temporary folder holding copies of the
 * shipped conf files, a registry on a free port, and an in-memory database in
 * NmsUtil.relapi.
 */
public class SecurityServer {
	public final Path root;

	public final int port;

	public final Registry registry;

	public final String url;

	private final String oldRoot = PureUtils.rootDir;

	public SecurityServer(Path root, String dbName) throws Exception {
		this.root = root;
		Path conf = Files.createDirectories(root.resolve("conf"));
		for (String name : new String[] {"SecurityTables.sql", "securitydbData.xml", "database_params.conf"}) {
			Files.copy(Paths.get("conf", name), conf.resolve(name));
		}
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Files.writeString(conf.resolve("serverparameters.conf"), "REGISTRY_PORT " + port + "\n");
		PureUtils.rootDir = root.toString() + "/";
		NmsUtil.readParameters();
		registry = LocateRegistry.createRegistry(port);
		url = "jdbc:h2:mem:" + dbName + ";DB_CLOSE_DELAY=-1";
		Properties props = new Properties();
		props.setProperty("DRIVER", "org.h2.Driver");
		props.setProperty("URL", url);
		props.setProperty("USERNAME", "sa");
		NmsUtil.relapi = new RelationalAPI(props);
	}

	/** Loads conf/securitydbData.xml into the tables, as the authorization module does. */
	public void load() throws Exception {
		new SecurityConfReader().process(NmsUtil.relapi, PureUtils.rootDir);
	}

	/** Runs an update on the database, the values as parameters. */
	public void update(String sql, Object... values) throws Exception {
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
				return rs.next() ? rs.getObject(1) : null;
			}
		}
	}

	public void close() throws Exception {
		UnicastRemoteObject.unexportObject(registry, true);
		NmsUtil.relapi = null;
		PureUtils.rootDir = oldRoot;
		NmsUtil.readParameters();
	}
}
