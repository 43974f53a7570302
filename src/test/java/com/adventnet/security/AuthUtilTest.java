/*
 * Tests `AuthUtil` challenge keys, its one-way password encryption including a class chosen by a
 * system property, its reversible string encryption and its character check for `isValid`.
 */
package com.adventnet.security;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.security.authentication.AuthenticationException;
import com.adventnet.security.authentication.PasswordOneWayEncryptionAPI;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import org.junit.jupiter.api.Test;

class AuthUtilTest {

	/** A one-way encryption named by PASSWORD_ONEWAY_ENCRYPTION. */
	public static class Reverse implements PasswordOneWayEncryptionAPI {
		/**
		 * Reverses the text, so `secret` becomes `terces`, which `namedOneWayEncryption` expects.
		 */
		public String enCrypt(String pwd) {
			return new StringBuilder(pwd).reverse().toString();
		}
	}

	@Test
	void challengeAndResponse() throws Exception {
		String challenge = AuthUtil.getChallenge();
		// Two challenges in a row differ, and a key depends on the password and on the challenge.
		assertNotEquals(challenge, AuthUtil.getChallenge());
		String key = AuthUtil.getChallengeKey("root", "secret", challenge);
		assertEquals(key, AuthUtil.getChallengeKey("root", "secret", challenge));
		assertNotEquals(key, AuthUtil.getChallengeKey("root", "other", challenge));
		assertNotEquals(key, AuthUtil.getChallengeKey("root", "secret", AuthUtil.getChallenge()));
		// A null user or a null challenge is refused with an exception rather than yielding a key.
		assertThrows(AuthenticationException.class, () -> AuthUtil.getChallengeKey(null, "secret", challenge));
		assertThrows(AuthenticationException.class, () -> AuthUtil.getChallengeKey("root", "secret", null));
	}

	@Test
	void oneWayText() throws Exception {
		String text = AuthUtil.getOneWayEncryptedText("secret");
		assertEquals(text, AuthUtil.getOneWayEncryptedText("secret"));
		assertNotEquals("secret", text);
		assertNotEquals(text, AuthUtil.getOneWayEncryptedText("secret2"));
	}

	/**
	 * Runs `getOneWayEncryptedText` on `secret` in a newly loaded `AuthUtil`, built from the main
	 * and test class locations under the platform loader, so it does not share state with the
	 * class the other tests use.
	 */
	private static Object oneWayWith(String className) throws Throwable {
		String old = System.getProperty("PASSWORD_ONEWAY_ENCRYPTION");
		System.setProperty("PASSWORD_ONEWAY_ENCRYPTION", className);
		URL main = AuthUtil.class.getProtectionDomain().getCodeSource().getLocation();
		URL test = AuthUtilTest.class.getProtectionDomain().getCodeSource().getLocation();
		try (URLClassLoader loader = new URLClassLoader(new URL[] {main, test},
				ClassLoader.getPlatformClassLoader())) {
			Method m = loader.loadClass(AuthUtil.class.getName())
					.getMethod("getOneWayEncryptedText", String.class);
			return m.invoke(null, "secret");
		} catch (InvocationTargetException e) {
			// Unwraps the reflective wrapper, so callers see the exception `AuthUtil` itself
			// threw.
			throw e.getCause();
		} finally {
			// Puts back the earlier property, or removes it if there was none.
			if (old == null) {
				System.clearProperty("PASSWORD_ONEWAY_ENCRYPTION");
			} else {
				System.setProperty("PASSWORD_ONEWAY_ENCRYPTION", old);
			}
		}
	}

	@Test
	void namedOneWayEncryption() throws Throwable {
		assertEquals("terces", oneWayWith(Reverse.class.getName()));
		Throwable t = assertThrows(Throwable.class, () -> oneWayWith("no.such.Encryption"));
		// The exception class comes from the other loader, so it is compared by name; a class
		// literal here would be a different class.
		assertEquals("com.adventnet.security.authentication.PasswordEncryptionException",
				t.getClass().getName());
	}

	@Test
	void passwordTransport() {
		String sent = AuthUtil.encryptString("secret", "key");
		assertNotEquals("secret", sent);
		assertEquals("secret", AuthUtil.decryptString(sent, "key"));
		// As these cases show, letters, digits, `_` and `-` are accepted, while a space or `$` is
		// rejected.
		assertTrue(AuthUtil.isValid("ab_C-9"));
		assertFalse(AuthUtil.isValid("a b"));
		assertFalse(AuthUtil.isValid("a$"));
	}
}
