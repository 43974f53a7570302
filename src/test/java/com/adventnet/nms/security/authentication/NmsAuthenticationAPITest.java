/*
 * Tests NmsAuthenticationAPI against the class's in-memory database: challenge-and-response logins
 * and their audit rows, lockout after the configured count of failures, the error code of each
 * account status, and expiry handling. Each test creates its own API with a failure count, and
 * reset unexports it and restores statuses, expiry times and audit rows so that later tests start
 * clean.
 */
package com.adventnet.nms.security.authentication;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.nms.security.SecurityServer;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.security.authentication.AuthTicket;
import com.adventnet.security.authentication.AuthenticationException;

import java.rmi.server.UnicastRemoteObject;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class NmsAuthenticationAPITest {
	@RegisterExtension
	static final SecurityServer server = new SecurityServer("authnapi");

	NmsAuthenticationAPI api;

	@AfterEach
	void reset() throws Exception {
		if (api != null) {
			UnicastRemoteObject.unexportObject(api, true);
		}
		UnicastRemoteObject.unexportObject(new NmsAuthenticationAPI("0"), true);
		// Tests change the status and expiry of guest and root, so both are set back here.
		server.update("update UserConfTable set STATUS='enabled', PASSWORDEXPIRYTIME=0, USEREXPIRYTIME=0");
		server.update("delete from AuditTable");
	}

	private NmsAuthenticationAPI api(String count) throws Exception {
		api = new NmsAuthenticationAPI(count);
		api.init(NmsUtil.relapi);
		return api;
	}

	private boolean login(String user, String password) throws Exception {
		return SecurityServer.login(api, user, password);
	}

	/**
	 * Fails the test unless the login throws, and returns the thrown code.
	 */
	private int errorCode(String user, String password) {
		return assertThrows(AuthenticationException.class, () -> login(user, password)).getErrorCode();
	}

	private long audits(String user, String status) throws Exception {
		return ((Number) server.query("select count(*) from AuditTable where USERNAME=? and STATUS=?", user, status)).longValue();
	}

	@Test
	void loginByChallengeAndResponseIsAudited() throws Exception {
		api("0");
		assertTrue(login("root", "root"));
		// A wrong password answers false rather than throwing, and is audited as FAILURE.
		assertFalse(login("root", "guest"));
		assertEquals(1, audits("root", "SUCCESS"));
		assertEquals(1, audits("root", "FAILURE"));
		// An unknown user is refused by both calls, and the two refusals together leave a single
		// FAILURE row.
		assertEquals("No such user", assertThrows(AuthenticationException.class, () -> api.getChallenge("nobody", null)).getMessage());
		AuthTicket ticket = new AuthTicket();
		ticket.setKey("1");
		assertEquals("No such user", assertThrows(AuthenticationException.class, () -> api.verifyCredentials("nobody", ticket)).getMessage());
		assertEquals(1, audits("nobody", "FAILURE"));
	}

	@Test
	void lockoutAfterTheConfiguredCountOfFailures() throws Exception {
		// With count "3", the first two failures answer false, the third throws code 2 and sets
		// loginFailed, and after that even the right password gets code 2.
		api("3");
		assertFalse(login("guest", "x"));
		assertFalse(login("guest", "x"));
		assertEquals(2, errorCode("guest", "x"));
		assertEquals("loginFailed", server.status("guest"));
		assertEquals(2, errorCode("guest", "guest"));
	}

	@Test
	void statusesRefuseTheRightPasswordWithTheirCode() throws Exception {
		api("0");
		String[] statuses = {"passwordExpired", "userExpired", "disabled", "forcedOut", "new", "unknown"};
		// Paired by index with statuses: disabled gives 3, and a status the API does not know
		// gives -1.
		int[] codes = {0, 1, 3, 4, 5, -1};
		for (int i = 0; i < statuses.length; i++) {
			server.update("update UserConfTable set STATUS=? where USERNAME='guest'", statuses[i]);
			assertEquals(codes[i], errorCode("guest", "guest"), statuses[i]);
		}
		// The loop leaves guest in the "unknown" status, so guest counts as not enabled while root
		// still does.
		assertFalse(api.isUserEnabled("guest"));
		assertTrue(api.isUserEnabled("root"));
	}

	@Test
	void passedExpiryTimesRefuseAndMarkTheAccount() throws Exception {
		api("0");
		long past = System.currentTimeMillis() - 1000;
		server.update("update UserConfTable set USEREXPIRYTIME=? where USERNAME='guest'", past);
		// A user expiry time that has passed refuses the right password with code 1 and stores
		// userExpired.
		assertEquals(1, errorCode("guest", "guest"));
		assertEquals("userExpired", server.status("guest"));

		// An expiry a minute ahead is not aged and lets root log in; moved into the past, it gives
		// code 0 and stores passwordExpired.
		server.update("update UserConfTable set PASSWORDEXPIRYTIME=? where USERNAME='root'", System.currentTimeMillis() + 60000);
		assertFalse(api.isPasswordAged("root"));
		assertTrue(login("root", "root"));
		server.update("update UserConfTable set PASSWORDEXPIRYTIME=? where USERNAME='root'", past);
		assertTrue(api.isPasswordAged("root"));
		assertEquals(0, errorCode("root", "root"));
		assertEquals("passwordExpired", server.status("root"));
		// An unknown user throws rather than answering false.
		assertThrows(AuthenticationException.class, () -> api.isPasswordAged("nobody"));
	}
}
