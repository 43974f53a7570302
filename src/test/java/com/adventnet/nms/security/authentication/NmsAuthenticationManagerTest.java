/*
 * Tests NmsAuthenticationManager as a module. Every argument form binds NmsAuthenticationAPI and
 * RMIAccessAPI in the class's registry, and shutDown unbinds both. With no database the module
 * still reports initialised but binds nothing. RMIAccessAPI hands out an API only for a correct
 * ticket, and the extended implementation exposes the stored one-way encrypted password.
 */
package com.adventnet.nms.security.authentication;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.nms.security.SecurityServer;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.security.AuthUtil;
import com.adventnet.security.authentication.AuthenticationAPI;
import com.adventnet.security.authentication.ExtendedAuthenticationImpl;
import com.adventnet.security.authentication.RMIAccessAPI;
import com.adventnet.security.authentication.RMIAccessException;

import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class NmsAuthenticationManagerTest {
	@RegisterExtension
	static final SecurityServer server = new SecurityServer("authnmanager");

	@Test
	void eachFormOfArgumentsBindsBothAPIsThatLogIn() throws Exception {
		// Four forms: no arguments; NULL and a number; an implementation class name; a name, NULL
		// and a key with its value.
		String[][] forms = {
			{},
			{"NULL", "3"},
			{ExtendedAuthenticationImpl.class.getName()},
			{"AuthenticationImpl", "NULL", "maximum_allowed_login_failed_count", "2"},
		};
		for (String[] args : forms) {
			NmsAuthenticationManager module = new NmsAuthenticationManager();
			module.callMain(args);
			assertTrue(module.isInitialized());
			AuthenticationAPI api = (AuthenticationAPI) server.registry.lookup("NmsAuthenticationAPI");
			assertTrue(SecurityServer.login(api, "root", "root"));
			RMIAccessAPI access = (RMIAccessAPI) server.registry.lookup("RMIAccessAPI");
			assertNotNull(access.getChallenge("guest"));
			// Both names are checked as unbound after each pass, so the next pass's lookups can
			// only find the new module's objects.
			module.shutDown();
			assertThrows(NotBoundException.class, () -> server.registry.lookup("NmsAuthenticationAPI"));
			assertThrows(NotBoundException.class, () -> server.registry.lookup("RMIAccessAPI"));
		}
	}

	@Test
	void withoutTheDatabaseNothingIsBound() throws Exception {
		// NmsUtil.relapi is static and shared by every test in the class, so it is put back in
		// finally even when callMain throws.
		RelationalAPI relapi = NmsUtil.relapi;
		NmsUtil.relapi = null;
		NmsAuthenticationManager module = new NmsAuthenticationManager();
		try {
			module.callMain(new String[0]);
		} finally {
			NmsUtil.relapi = relapi;
		}
		assertTrue(module.isInitialized());
		// An empty registry holds only if the other tests have shut their modules down.
		assertEquals(0, server.registry.list().length);
	}

	@Test
	void accessAPIHandsOutAnAPIForTheRightKeyOnly() throws Exception {
		NmsAuthenticationManager module = new NmsAuthenticationManager();
		module.callMain(new String[0]);
		try {
			RMIAccessAPI access = (RMIAccessAPI) server.registry.lookup("RMIAccessAPI");
			// Each ticket is built from a fresh challenge; the right password returns the named
			// API, and a wrong one throws RMIAccessException.
			Remote api = access.getAPI("root", SecurityServer.ticket("root", "root", access.getChallenge("root")), "NmsAuthenticationAPI");
			assertTrue(api instanceof AuthenticationAPI);
			assertThrows(RMIAccessException.class, () -> access.getAPI("root", SecurityServer.ticket("root", "guest", access.getChallenge("root")), "NmsAuthenticationAPI"));
		} finally {
			module.shutDown();
		}
	}

	@Test
	void extendedImplementationGivesTheStoredPassword() throws Exception {
		NmsAuthenticationManager module = new NmsAuthenticationManager();
		module.callMain(new String[] {ExtendedAuthenticationImpl.class.getName()});
		try {
			// One entry, keyed by the user name, holding the one-way encrypted form of "root", the
			// password the other tests log in with.
			Hashtable credentials = ExtendedAuthenticationImpl.getCredentialsForUser("root");
			assertEquals(1, credentials.size());
			assertEquals(AuthUtil.getOneWayEncryptedText("root"), credentials.get("root"));
		} finally {
			module.shutDown();
		}
	}
}
