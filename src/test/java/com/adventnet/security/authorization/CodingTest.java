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
		for (String pass : new String[] {"root", "secret", "Admin123"}) {
			String coded = Coding.oldconvertToNewBase(pass);
			assertNotEquals(pass, coded);
			assertEquals(pass, Coding.oldconvertFromBase(coded));
		}
	}
}
