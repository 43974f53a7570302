/*
 * Checks the two reversible string codings in Coding. The current pair, convertToNewBase and
 * convertFromBase, must round-trip ASCII and non-ASCII text and must still work with two threads
 * calling it at once. Text that was never produced by convertToNewBase must come back from
 * convertFromBase unchanged. The older oldconvert pair must round-trip, and it must finish
 * encoding a character above 127 within a time limit.
 */
package com.adventnet.security.authorization;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.Test;

class CodingTest {

	@Test
	void aesRoundTrip() throws Exception {
		String cipher = Coding.convertToNewBase("secret");
		assertNotEquals("secret", cipher);
		assertEquals("secret", Coding.convertFromBase(cipher));
	}

	@Test
	void nonAsciiRoundTrip() throws Exception {
		assertEquals("s\u00e9cr\u00eat", Coding.convertFromBase(Coding.convertToNewBase("s\u00e9cr\u00eat")));
	}

	@Test
	void twoThreadsAtOnce() throws Exception {
		AtomicInteger wrong = new AtomicInteger();
		// Every mismatch or exception in 10,000 round trips counts as wrong, so a round trip
		// disturbed by the other thread's calls makes the final count nonzero.
		Runnable roundTrips = () -> {
			for (int i = 0; i < 10000; i++) {
				try {
					if (!("pw" + i).equals(Coding.convertFromBase(Coding.convertToNewBase("pw" + i)))) {
						wrong.incrementAndGet();
					}
				} catch (Exception e) {
					wrong.incrementAndGet();
				}
			}
		};
		Thread other = new Thread(roundTrips);
		other.start();
		roundTrips.run();
		other.join();
		assertEquals(0, wrong.get());
	}

	@Test
	void plainTextIsReturnedAsGiven() throws Exception {
		assertEquals("not cipher text", Coding.convertFromBase("not cipher text"));
	}

	@Test
	void legacyRoundTrip() throws Exception {
		String coded = Coding.oldconvertToNewBase("Admin123");
		assertNotEquals("Admin123", coded);
		assertEquals("Admin123", Coding.oldconvertFromBase(coded));
	}

	@Test
	void legacyEncodingOfACharacterAbove127Ends() {
		// assertTimeoutPreemptively runs the call on another thread and fails after five seconds,
		// so an encoding that never ends fails the test instead of hanging the run.
		assertNotNull(assertTimeoutPreemptively(Duration.ofSeconds(5), () -> Coding.oldconvertToNewBase("caf\u00e9")));
	}
}
