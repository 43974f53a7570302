/*
 * Starts NmsMainFE twice as a separate java process in one temporary working directory, then
 * checks its log and its RMI registry. start launches the process and waits for it to report it is
 * up; stop ends the process start left in server. The first run expects the tables to be created.
 * The second run reuses the same directory, so it expects to find the tables the first run made.
 */
package com.adventnet.nms.startnms;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.nms.commonbe.BEServerContext;
import com.adventnet.nms.commonbe.GenericBEAPI;
import com.adventnet.nms.security.SecurityServer;
import com.adventnet.security.authentication.AuthenticationAPI;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NmsMainFEStartTest {
	@TempDir
	Path root;

	/**
	 * Builds "java -cp <this class path> NmsMainFE <args>" and runs it in root, with stdout and
	 * stderr merged into the log file. It polls that file every 200 ms for "Server started", for
	 * at most 60 s, and stops early if the process dies. If the marker never appears, it stops the
	 * process and fails with the whole log. Otherwise it returns the log text read after startup.
	 */
	private String start(Path log, String... args) throws Exception {
		String[] command = new String[4 + args.length];
		command[0] = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		command[1] = "-cp";
		command[2] = System.getProperty("java.class.path");
		command[3] = NmsMainFE.class.getName();
		System.arraycopy(args, 0, command, 4, args.length);
		server = new ProcessBuilder(command).directory(root.toFile()).redirectErrorStream(true).redirectOutput(log.toFile()).start();
		long end = System.currentTimeMillis() + 60000;
		while (!Files.readString(log).contains("Server started") && System.currentTimeMillis() < end && server.isAlive()) {
			Thread.sleep(200);
		}
		if (!Files.readString(log).contains("Server started")) {
			stop();
			fail(Files.readString(log));
		}
		return Files.readString(log);
	}

	/**
	 * The running process; set by start and ended by stop, so stop must come after a start.
	 */
	private Process server;

	/**
	 * waitFor blocks until the process has exited, so the next start does not overlap this one.
	 */
	private void stop() throws Exception {
		server.destroy();
		server.waitFor();
	}

	@Test
	void startsFreshThenFindsItsTables() throws Exception {
		Path conf = Files.createDirectories(root.resolve("conf"));
		// Each of these files is copied from the project's conf directory into the temporary one,
		// which becomes the server's working directory.
		for (String name : new String[] {"database_params.conf", "SecurityTables.sql", "securitydbData.xml", "modules.conf", "server.keystore", "server.truststore"}) {
			Files.copy(Paths.get("conf", name), conf.resolve(name));
		}
		int registryPort = SecurityServer.freePort();
		int bePort = SecurityServer.freePort();
		// Every "9291" in the copied transport config becomes a free port; each port comes from
		// its own freePort call.
		Files.writeString(conf.resolve("transportProvider.conf"), Files.readString(Paths.get("conf/transportProvider.conf")).replace("9291", String.valueOf(SecurityServer.freePort())));
		Files.writeString(conf.resolve("serverparameters.conf"), "REGISTRY_PORT " + registryPort + "\nBE_PORT " + bePort
				+ "\nCLIENT_SERVER SSL\nNMS_FE_SECONDARY_PORT " + SecurityServer.freePort() + "\nNMS_FE_SECONDARY_PORT_DIR html\n");

		// In this run the FE shares the JVM, and the client transport is SSL because of
		// CLIENT_SERVER SSL.
		String out = start(root.resolve("first.log"));
		try {
			assertTrue(out.contains("Database tables created"), out);
			assertFalse(out.contains("Unable to read from security conf"), out);
			assertTrue(out.contains("FE ready: ") && out.contains("(same JVM)"), out);
			assertTrue(out.contains("GenericSocketServerFE : transport com.adventnet.management.transport.SSLServerTransportImpl set up"), out);
			// The database lives under the working directory, so the second run sees what this run
			// made.
			assertTrue(new File(root.toFile(), "db").isDirectory());
			Registry registry = LocateRegistry.getRegistry("localhost", registryPort);
			for (String name : new String[] {"NmsAuthenticationAPI", "RMIAccessAPI", "NmsAuthEngineAPI", "NmsAuthAdminAPI", "NmsAuditAPI"}) {
				assertNotNull(registry.lookup(name), name);
			}
			AuthenticationAPI auth = (AuthenticationAPI) registry.lookup("NmsAuthenticationAPI");
			assertTrue(SecurityServer.login(auth, "root", "root"));
			// The BE context fetched over RMI must report the BE_PORT written into
			// serverparameters.conf.
			BEServerContext context = ((GenericBEAPI) registry.lookup("GenericBEAPI")).getBEServerContext();
			assertEquals(bePort, context.getBEPort());
		} finally {
			stop();
		}

		// SINGLE_JVM false makes the FE report a loopback socket address instead of "(same JVM)".
		out = start(root.resolve("second.log"), "SINGLE_JVM", "false");
		try {
			assertTrue(out.contains("Database tables found"), out);
			assertFalse(out.contains("Database tables created"), out);
			assertTrue(out.contains("FE ready: ") && out.contains("/127.0.0.1:"), out);
		} finally {
			stop();
		}
	}
}
