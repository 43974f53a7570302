/*
 * Checks CheckWebServerConnection.checkWebServerConnection against a local HTTP server, a port
 * with no listener, and a host that cannot resolve. SecurityServer.parameters writes the server
 * parameters under the temporary root, including the retry count, and restoreRoot undoes it after
 * each test.
 */
package com.adventnet.nms.util;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.nms.security.SecurityServer;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CheckWebServerConnectionTest {
	@TempDir
	Path root;

	@AfterEach
	void restore() {
		SecurityServer.restoreRoot();
	}

	@Test
	void returnsWhenTheCheckPageAnswers() throws Exception {
		// An empty parameter text leaves the retry count at its default.
		SecurityServer.parameters(root, "");
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// The stub serves only the connection-check servlet path; answering 200 there lets the
		// call return without an exception.
		server.createContext("/unauthenticatedservlets/com.adventnet.nms.servlets.ConnectionCheckServlet", exchange -> {
			byte[] body = "Connected Successfully\n".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			// Port 0 above made the server take a free port; its real port is read back here.
			new CheckWebServerConnection().checkWebServerConnection("localhost", String.valueOf(server.getAddress().getPort()));
		} finally {
			server.stop(0);
		}
	}

	@Test
	void retriesThenRefusesWhenNothingListens() throws Exception {
		SecurityServer.parameters(root, "TOMCAT_CONNECTION_RETRIES 2\n");
		int port = SecurityServer.freePort();
		Printed printed = Printed.by(() -> assertEquals("Connection Refused", assertThrows(Exception.class,
				() -> new CheckWebServerConnection().checkWebServerConnection("localhost", String.valueOf(port))).getMessage()));
		// Two retries produce three ConnectException lines on stderr, the first try plus two
		// retries. Splitting with limit -1 keeps trailing empties, so the part count minus one is
		// the number of occurrences.
		assertEquals(3, printed.err.split("ConnectException :", -1).length - 1);
	}

	@Test
	void unknownHostFailsAtOnce() throws Exception {
		SecurityServer.parameters(root, "TOMCAT_CONNECTION_RETRIES 20\n");
		long start = System.currentTimeMillis();
		Exception e = assertThrows(Exception.class, () -> new CheckWebServerConnection().checkWebServerConnection("no-such-host.invalid", "80"));
		assertEquals("Unknown Host", e.getMessage());
		// With 20 retries configured, finishing under 8 s shows an unknown host ends the call
		// without going through the retries.
		assertTrue(System.currentTimeMillis() - start < 8000, "20 retries would take 10 s");
	}
}
