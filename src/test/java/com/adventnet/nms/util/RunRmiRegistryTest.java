/*
 * Tests how `RunRmiRegistry` starts a registry. A free port gets one inside this JVM. A secure
 * setting with an unloadable socket factory still gets a plain one. A factory class that cannot
 * serve leaves the module uninitialized. A busy port makes it run the external `rmiregistry`
 * program. `sslOverRMI` depends on `SECURE_RMI` and the trust store property. Each test writes its
 * parameters into a temp root, and `restore` clears the trust store property and the root after
 * every test.
 */
package com.adventnet.nms.util;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.management.log.SystemUtil;
import com.adventnet.nms.security.SecurityServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.rmi.registry.LocateRegistry;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RunRmiRegistryTest {
	@TempDir
	Path root;

	@AfterEach
	void restore() {
		System.clearProperty("javax.net.ssl.trustStore");
		SecurityServer.restoreRoot();
	}

	@Test
	void freePortGetsARegistryInThisJvm() throws Exception {
		int port = SecurityServer.freePort();
		SecurityServer.parameters(root, "REGISTRY_PORT " + port + "\n");
		RunRmiRegistry module = new RunRmiRegistry();
		module.callMain(new String[0]);
		assertTrue(module.isInitialized());
		// No external program was started; listing the registry on the port proves one runs in
		// this JVM and has nothing bound.
		assertNull(module.process);
		assertEquals(0, LocateRegistry.getRegistry(port).list().length);
	}

	@Test
	void unloadableSocketFactoryStartsAPlainRegistry() throws Exception {
		int port = SecurityServer.freePort();
		SecurityServer.parameters(root, "REGISTRY_PORT " + port + "\nSECURE_RMI true\nSSLSOCKETFACTORY no.such.Factory\n");
		System.setProperty("javax.net.ssl.trustStore", "conf/server.truststore");
		// The complaint about the factory goes to `System.err`, so `Printed` captures it; the
		// registry is still reachable afterwards.
		Printed printed = Printed.by(() -> new RunRmiRegistry().callMain(new String[0]));
		assertTrue(printed.err.contains("Class: no.such.Factory defined as SSLSOCKETFACTORY"));
		assertEquals(0, LocateRegistry.getRegistry(port).list().length);
	}

	@Test
	void registryThatCannotBeCreatedLeavesTheModuleUninitialized() throws Exception {
		// `java.lang.Object` loads but is no socket factory, so creating the registry fails and
		// the module stays uninitialized.
		SecurityServer.parameters(root, "REGISTRY_PORT " + SecurityServer.freePort() + "\nSECURE_RMI true\nSSLSOCKETFACTORY java.lang.Object\n");
		System.setProperty("javax.net.ssl.trustStore", "conf/server.truststore");
		RunRmiRegistry module = new RunRmiRegistry();
		assertTrue(Printed.by(() -> module.callMain(new String[0])).err.contains("Error while starting RMI registry."));
		assertFalse(module.isInitialized());
	}

	@Test
	void busyPortRunsTheRmiregistryProgram() throws Exception {
		// Port 0 picks a free port, and holding the socket open for the whole test keeps that port
		// busy.
		try (ServerSocket busy = new ServerSocket(0)) {
			SecurityServer.parameters(root, "REGISTRY_PORT " + busy.getLocalPort() + "\n");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			PrintStream oldOut = SystemUtil.cout;
			// The busy-port message goes to `SystemUtil.cout`, not `System.out`, so that stream is
			// swapped and restored in finally.
			SystemUtil.cout = new PrintStream(out, true);
			RunRmiRegistry module = new RunRmiRegistry();
			try {
				module.callMain(new String[0]);
			} finally {
				SystemUtil.cout = oldOut;
			}
			assertTrue(out.toString().contains("Port :" + busy.getLocalPort() + " needed by RMIRegistry is being used"));
			// The program was started but has already exited with a nonzero code because the port
			// is taken; the module still counts as initialized.
			assertNotNull(module.process);
			assertFalse(module.process.isAlive());
			assertNotEquals(0, module.process.exitValue());
			assertTrue(module.isInitialized());
		}
	}

	@Test
	void sslOverRmiNeedsSecureRmiAndATrustStore() throws Exception {
		SecurityServer.parameters(root, "");
		System.setProperty("javax.net.ssl.trustStore", "conf/server.truststore");
		// With no `SECURE_RMI` line, the answer is false even though a trust store is set.
		assertFalse(RunRmiRegistry.sslOverRMI());
		SecurityServer.parameters(root, "SECURE_RMI false\n");
		assertFalse(RunRmiRegistry.sslOverRMI());
		// `TRUE` in capitals counts as true, so the setting is read without regard to case.
		SecurityServer.parameters(root, "SECURE_RMI TRUE\n");
		assertTrue(RunRmiRegistry.sslOverRMI());
		// An empty or cleared trust store property turns the answer back to false.
		System.setProperty("javax.net.ssl.trustStore", "");
		assertFalse(RunRmiRegistry.sslOverRMI());
		System.clearProperty("javax.net.ssl.trustStore");
		assertFalse(RunRmiRegistry.sslOverRMI());
	}
}
