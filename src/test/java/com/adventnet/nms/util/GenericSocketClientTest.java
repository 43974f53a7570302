/*
 * Drives a GenericSocketClient over TCP against an FE transport server that WebTier sets up.
 * accept opens the server side of the client's session and starts a daemon reader that sorts
 * incoming PDUs into received or keepAlives; write sends PDUs back. The long test walks through
 * sending, keep-alives, caching and replay, response dispatch, reconnection after an FE restart,
 * and the final lost-connection dialog. The client and its applet sit in static fields of
 * PureClientUtils and NmsClientUtil, so reset clears them after each test.
 */
package com.adventnet.nms.util;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.management.transport.SessionTransportProvider;
import com.adventnet.management.transport.TcpServerTransportImpl;
import com.adventnet.management.transport.TransportException;
import com.adventnet.management.transport.TransportProvider;
import com.adventnet.nms.client.GenericSocketClient;
import com.adventnet.nms.failover.FailOverListener;
import com.adventnet.nms.protocol.NmsPDU;
import com.adventnet.nms.startclient.SocketConnection;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * GenericSocketClient over TCP (transportProvider.conf through the web tier)
 * against the FE transport server, whose sessions the test reads and writes.
 * SSL and close are in NmsMainAppletTest.
 */
class GenericSocketClientTest {
	/**
	 * Filled by the reader thread as "id:data" for each non-keep-alive PDU; the test polls it with
	 * timeouts.
	 */
	final BlockingQueue<String> received = new LinkedBlockingQueue<>();
	/**
	 * Arrival times in milliseconds; copy-on-write because the reader appends while the test
	 * iterates.
	 */
	final List<Long> keepAlives = new CopyOnWriteArrayList<>();
	WebTier web;

	/**
	 * Response listener that records each data callback, close and re-establish call as text, so
	 * the test can poll for them in order.
	 */
	static class Module implements SocketConnection, FailOverListener {
		final BlockingQueue<String> got = new LinkedBlockingQueue<>();

		public void receive(byte[] data, String type) { got.add(type + ":" + new String(data)); }
		public void close() { got.add("closed"); }
		public void connectionReEstablished(int type) { got.add("re-established " + type); }
	}

	@AfterEach
	void reset() {
		// web is null when the test skipped before creating its web tier.
		if (web != null) {
			web.server.stop(0);
		}
		// PureClientUtils.stop runs first, then the static client references are nulled so the
		// next test starts without a connection.
		PureClientUtils.stop();
		PureClientUtils.commonSocket = null;
		PureClientUtils.genericSocket = null;
		NmsClientUtil.applet = null;
	}

	/** Accepts the client's session; what it sends is read into received, keep-alives into keepAlives. */
	SessionTransportProvider accept(TcpServerTransportImpl fe) throws Exception {
		// fe.open takes the client's session on the server side. The reader loops until read
		// returns the CLOSE_SESSION marker; any exception also ends it, because the catch is
		// empty.
		SessionTransportProvider session = (SessionTransportProvider) fe.open(new String[0]);
		Thread reader = new Thread(() -> {
			try {
				Object frame;
				while ((frame = session.read()) != NmsPDU.CLOSE_SESSION) {
					NmsPDU pdu = NmsPDU.deSerializeNmsPDU((byte[]) frame);
					if (pdu.id.equals("KEEP_ALIVE")) {
						keepAlives.add(System.currentTimeMillis());
					} else {
						received.add(pdu.id + ":" + new String(pdu.data));
					}
				}
			} catch (Exception e) {
			}
		});
		// As a daemon, the reader cannot keep the JVM alive after the tests end.
		reader.setDaemon(true);
		reader.start();
		return session;
	}

	static void write(SessionTransportProvider session, String id, String data) throws Exception {
		// Request id "0" is the same for every PDU written; only the type id and data change.
		byte[] pdu = NmsPDU.serializeNmsPDU(new NmsPDU(id, "0", data.getBytes()));
		session.write(pdu, pdu.length);
	}

	/**
	 * Turns the cached request payloads (byte arrays) into strings so they can be compared with a
	 * list.
	 */
	static List<String> texts(Vector cached) {
		List<String> texts = new ArrayList<>();
		for (Object data : cached) {
			texts.add(new String((byte[]) data));
		}
		return texts;
	}

	@Test
	void overTcp() throws Exception {
		// The client shows Swing dialogs, so the test is skipped when there is no display.
		WebTier.assumeDisplay();
		web = new WebTier();
		TcpServerTransportImpl fe = web.feServer();
		// KEEPALIVE_WINDOW_SIZE 300 sets the keep-alive interval in milliseconds, as the assertion
		// messages below read it.
		NmsClientUtil.applet = web.applet("CLIENT_SERVER", "TCP", "KEEPALIVE_WINDOW_SIZE", "300");
		// Both static slots are set before the session is accepted, and the client connects when
		// it is constructed, which is why isConnected is already true.
		PureClientUtils.commonSocket = new CommonSocket();
		GenericSocketClient client = new GenericSocketClient(NmsClientUtil.applet);
		PureClientUtils.genericSocket = client;
		SessionTransportProvider session = accept(fe);
		assertTrue(client.isConnected());
		// The client's own thread must run for keep-alives to go out.
		new Thread(client).start();

		assertTrue(client.send("MOD", "one".getBytes()));
		assertEquals("MOD:one", received.poll(5, TimeUnit.SECONDS));

		// Waits at most 100 × 50 ms = 5 s for four keep-alives.
		for (int i = 0; i < 100 && keepAlives.size() < 4; i++) {
			Thread.sleep(50);
		}
		List<Long> beats = new ArrayList<>(keepAlives);
		assertTrue(beats.size() >= 4, "keep-alives in 5 s at 300 ms: " + beats.size());
		for (int i = 1; i < beats.size(); i++) {
			// Gaps of at least 200 ms leave some timer slack under the 300 ms window while still
			// rejecting a burst.
			assertTrue(beats.get(i) - beats.get(i - 1) >= 200, "keep-alives " + (beats.get(i) - beats.get(i - 1)) + " ms apart");
		}

		// While caching is on, send returns true but holds each request under its type instead of
		// writing it.
		client.setCachingState(true);
		assertTrue(client.send("MOD", "two".getBytes()));
		assertTrue(client.send("OTHER", "x".getBytes()));
		assertTrue(client.send("MOD", "three".getBytes()));
		assertNull(received.poll(500, TimeUnit.MILLISECONDS), "nothing goes out while caching");
		assertEquals(List.of("two", "three"), texts(client.getCachedRequests("MOD")));
		// removeCachedRequests returns the OTHER list and drops it, so the replay below sends only
		// MOD.
		assertEquals(List.of("x"), texts(client.removeCachedRequests("OTHER")));
		assertNull(client.getCachedRequests("OTHER"));
		assertNull(client.getCachedRequests(null));
		client.setCachingState(false);
		// Replay sends the cached requests in their send order; afterwards the MOD cache is gone,
		// not just empty.
		client.processTheCachedRequests();
		assertEquals("MOD:two", received.poll(5, TimeUnit.SECONDS));
		assertEquals("MOD:three", received.poll(5, TimeUnit.SECONDS));
		assertNull(client.getCachedRequests("MOD"));
		assertNull(received.poll(500, TimeUnit.MILLISECONDS), "the removed request is not sent");

		Module module = new Module();
		// After registration, PDUs of type MOD from the server are handed to module.receive as
		// "MOD:hello".
		client.registerForResponses(module, "MOD");
		write(session, "MOD", "hello");
		assertEquals("MOD:hello", module.got.poll(5, TimeUnit.SECONDS));
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream savedErr = System.err;
		// stderr is swapped for a buffer to catch the client's message about an unregistered type,
		// and restored in finally.
		System.setErr(new PrintStream(err, true));
		try {
			write(session, "NOBODY", "lost");
			// Polls the buffer for up to 50 × 100 ms = 5 s.
			for (int i = 0; i < 50 && !err.toString().contains("unknown type received NOBODY"); i++) {
				Thread.sleep(100);
			}
		} finally {
			System.setErr(savedErr);
		}
		assertTrue(err.toString().contains("unknown type received NOBODY"));
		// A PDU of an unregistered type must not reach the MOD listener.
		assertTrue(module.got.isEmpty());

		fe.close();
		session.close();
		// Closing the server transport and its session drops the client; after the 5 s pause a new
		// FE server starts on the web tier.
		Thread.sleep(5000);
		TcpServerTransportImpl restarted = web.feServer();
		session = assertTimeoutPreemptively(Duration.ofSeconds(30), () -> accept(restarted), "the client connects again after the restart");
		// The registered listener hears of the reconnection through connectionReEstablished with
		// type 1.
		assertEquals("re-established 1", module.got.poll(10, TimeUnit.SECONDS));
		assertTrue(client.isConnected());
		client.send("MOD", "again".getBytes());
		assertEquals("MOD:again", received.poll(5, TimeUnit.SECONDS));

		restarted.close();
		session.close();
		JDialog closeDialog = null;
		// With no restart this time, the test waits up to 700 × 100 ms = 70 s for the
		// lost-connection error dialog.
		for (int i = 0; i < 700 && closeDialog == null; i++) {
			Thread.sleep(100);
			closeDialog = NmsClientUtilTest.errorShown("The connection to the server is lost");
		}
		assertNotNull(closeDialog, "the close dialog, as the server is gone");
		closeDialog.dispose();
		assertFalse(client.isConnected());
	}

	/** A client transport that opens, but whose every write fails. */
	public static class Broken implements TransportProvider {
		public void init(Object[] args) { }

		public Object open(String[] args) {
			return new SessionTransportProvider() {
				public int open(String[] a) { return 0; }
				public int close() { return 0; }
				// Every write throws, which makes the client treat the connection as failed.
				public int write(byte[] data, int length) throws TransportException { throw new TransportException("broken"); }
				public Object read() { return null; }
				public InetAddress getAddress() { return null; }
			};
		}
	}

	/**
	 * The first replayed write fails and the client disconnects. Every cached request stays under
	 * its type, including "a", which was the one being written.
	 */
	@Test
	void aFailedReplayKeepsWhatIsLeftQueued() throws Exception {
		WebTier.assumeDisplay();
		web = new WebTier();
		// CLIENT_CLASS_NAME makes the client use Broken as its transport instead of TCP.
		NmsClientUtil.applet = web.applet("CLIENT_SERVER", "TCP", "CLIENT_CLASS_NAME", Broken.class.getName());
		GenericSocketClient client = new GenericSocketClient(NmsClientUtil.applet);
		assertTrue(client.isConnected());
		client.setCachingState(true);
		client.send("MOD", "a".getBytes());
		client.send("MOD", "b".getBytes());
		client.send("OTHER", "x".getBytes());
		client.setCachingState(false);
		client.processTheCachedRequests();
		assertFalse(client.isConnected());
		assertEquals(List.of("a", "b"), texts(client.getCachedRequests("MOD")));
		assertEquals(List.of("x"), texts(client.getCachedRequests("OTHER")));
	}
}
