/*
 * Runs EncryptPassword.main in-process with root directory, login user, login password and text to
 * encrypt, and captures its stdout and stderr through Printed. It checks that an authorized user
 * gets a printed value that decodes back to the text, and that a wrong login prints only an error.
 */
package com.adventnet.nms.util;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.security.authorization.Coding;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

class EncryptPasswordTest {

	static Printed run(String... args) throws Exception {
		return Printed.by(() -> EncryptPassword.main(args));
	}

	@Test
	void encryptsForAnAuthorizedUser() throws Exception {
		// The captured value is pulled out of the printed line and decoded with
		// Coding.convertFromBase, which must give back "secret".
		String printed = run(".", "root", "root", "secret").out;
		Matcher m = Pattern.compile("Encrypted Password for password \"secret\" is : (\\S+)").matcher(printed);
		assertTrue(m.find(), printed);
		assertEquals("secret", Coding.convertFromBase(m.group(1)));
	}

	@Test
	void wrongLoginPasswordPrintsNoEncryptedText() throws Exception {
		// "guest" is the wrong password for root here, so nothing encrypted may appear on stdout.
		Printed printed = run(".", "root", "guest", "secret");
		assertFalse(printed.out.contains("Encrypted Password"), printed.out);
		assertTrue(printed.err.contains("Authentication failed for this User \"root\""), printed.err);
	}
}
