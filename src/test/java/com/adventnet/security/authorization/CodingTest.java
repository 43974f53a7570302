package com.adventnet.security.authorization;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CodingTest {

	@Test
	void aesRoundTrip() throws Exception {
		String cipher = Coding.convertToNewBase("secret");
		assertNotEquals("secret", cipher);
		assertEquals("secret", Coding.convertFromBase(cipher));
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
}
