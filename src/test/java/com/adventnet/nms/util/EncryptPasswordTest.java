package com.adventnet.nms.util;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.security.authorization.Coding;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

class EncryptPasswordTest {

	static String[] run(String... args) {
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
		System.setOut(new PrintStream(o, true));
		System.setErr(new PrintStream(e, true));
		try {
			EncryptPassword.main(args);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return new String[] {o.toString(), e.toString()};
	}

	@Test
	void encryptsForAnAuthorizedUser() throws Exception {
		String[] printed = run(".", "root", "root", "secret");
		Matcher m = Pattern.compile("Encrypted Password for password \"secret\" is : (\\S+)").matcher(printed[0]);
		assertTrue(m.find(), printed[0]);
		assertEquals("secret", Coding.convertFromBase(m.group(1)));
	}

	@Test
	void wrongLoginPasswordPrintsNoEncryptedText() {
		String[] printed = run(".", "root", "guest", "secret");
		assertFalse(printed[0].contains("Encrypted Password"), printed[0]);
		assertTrue(printed[1].contains("Authentication failed for this User \"root\""), printed[1]);
	}
}
