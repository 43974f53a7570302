/*
 * Exercises NmsClientUtil login, password change and web-session close against a WebTier extension
 * on a free port. The WebTier fakes the server side: it holds the passwords, the issued challenges
 * keyed by session id, a request counter and the last digest it received. Each test starts from a
 * fresh applet and no session id.
 */
package com.adventnet.nms.util;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.nms.startclient.ClientConnectionException;
import com.adventnet.nms.startclient.NmsMainApplet;
import com.adventnet.security.crypto.CryptoGraphAPI;

import java.util.Properties;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** Login, password change and the end of the web session, through a web tier on a free port. */
class NmsClientUtilLoginTest {
	/**
	 * Registered as a static extension, so one web tier and its password table serve both tests.
	 */
	@RegisterExtension
	static final WebTier web = new WebTier();

	@BeforeEach
	void reset() {
		NmsClientUtil.applet = web.applet();
		NmsClientUtil.sessionId = null;
	}

	public static class Crypt implements CryptoGraphAPI {
		static String given;

		public String enCrypt(String plain) {
			given = plain;
			return plain;
		}
	}

	@Test
	void authenticateUser() throws Exception {
		NmsClientUtil.authenticateUser(web.login("root", "root"));
		// A successful login stores the session id whose challenge the web tier issued.
		assertTrue(web.challenges.containsKey(NmsClientUtil.sessionId), "the session of the challenge");

		ClientConnectionException e = assertThrows(ClientConnectionException.class, () -> NmsClientUtil.authenticateUser(web.login("root", "wrong")));
		assertEquals("Invalid user name or password", e.getMessage());
		assertThrows(ClientConnectionException.class, () -> NmsClientUtil.authenticateUser(web.login("nobody", "root")));

		// Without HOST, authenticateUser must not contact the web tier, so its request count stays
		// the same.
		int requests = web.requests;
		Properties noHost = web.login("root", "root");
		noHost.remove("HOST");
		NmsClientUtil.authenticateUser(noHost);
		assertEquals(requests, web.requests);

		// The session id is cleared so this login goes through the challenge again and uses the
		// custom cipher.
		NmsClientUtil.sessionId = null;
		Properties crypto = web.login("root", "root");
		crypto.setProperty("CRYPTO_CLASS", Crypt.class.getName());
		NmsClientUtil.authenticateUser(crypto);
		assertEquals("root", Crypt.given);
		assertEquals("root", web.lastDigest);
		// A CRYPTO_CLASS that cannot be loaded turns into ClientConnectionException.
		crypto.setProperty("CRYPTO_CLASS", "no.Such");
		assertThrows(ClientConnectionException.class, () -> NmsClientUtil.authenticateUser(crypto));
	}

	@Test
	void changePasswordAndCloseSession() throws Exception {
		// A separate guest account keeps the root password unchanged for the other test.
		web.passwords.put("guest", "guest");
		NmsClientUtil.authenticateUser(web.login("guest", "guest"));
		NmsMainApplet applet = web.applet();
		// The password change travels in the web session of that login, which is passed as the
		// jsessionid parameter.
		applet.setParameter("jsessionid", NmsClientUtil.sessionId);
		NmsClientUtil.applet = applet;

		Properties change = new Properties();
		change.setProperty("userName", "guest");
		change.setProperty("curpassword", "wrong");
		change.setProperty("password", "new-pass1");
		change.setProperty("age", "0");
		// A wrong current password gives "failure" and leaves the password as it was.
		assertEquals("failure", NmsClientUtil.changeTheGivenPassword(change));
		change.setProperty("curpassword", "guest");
		assertEquals("success", NmsClientUtil.changeTheGivenPassword(change));
		// After the change the old password is refused and the new one is accepted.
		assertThrows(ClientConnectionException.class, () -> NmsClientUtil.authenticateUser(web.login("guest", "guest")));
		NmsClientUtil.authenticateUser(web.login("guest", "new-pass1"));

		String session = NmsClientUtil.sessionId;
		// Closing the web session removes its challenge from the web tier.
		NmsClientUtil.closeWebSession();
		assertFalse(web.challenges.containsKey(session));
	}
}
