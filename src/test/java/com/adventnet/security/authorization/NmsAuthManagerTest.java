/*
 * Tests the module that starts the authorization service. Each test copies the shipped security
 * XML into the test server's root and starts NmsAuthManager through callMain with positional or
 * named arguments. It then checks what the module binds in the RMI registry and in NmsUtil's API
 * lookup, and how the registered admin changes and resets passwords. It also checks what shutDown
 * writes to the XML and what it unbinds and unexports. Static settings that start-up options
 * change are put back after each test so one test's options cannot reach the next.
 */
package com.adventnet.security.authorization;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.nms.security.SecurityServer;
import com.adventnet.nms.security.audit.NmsAuditAPI;
import com.adventnet.nms.security.authentication.NmsAuthenticationAPI;
import com.adventnet.nms.security.authorization.AuthServerBE;
import com.adventnet.nms.security.authorization.NmsAuthManager;
import com.adventnet.nms.security.authorization.NmsAuthorizationEngine;
import com.adventnet.nms.util.CommonModuleAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.security.AuthUtil;
import com.adventnet.security.audit.AuditAPI;
import com.adventnet.security.authentication.AuthenticationException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.rmi.NoSuchObjectException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

public class NmsAuthManagerTest {
	/** An admin named on the command line. */
	public static class CustomAdmin extends AuthorizationAdminImpl implements CustomViewScopeAPI, CommonModuleAPI {
		public CustomAdmin() throws RemoteException {
		}
	}

	/**
	 * One server for the whole class, registered as a JUnit extension; it supplies the root
	 * directory, the registry, the database helpers and the login helper that the tests use.
	 */
	@RegisterExtension
	static final SecurityServer server = new SecurityServer("authzmanager");

	NmsAuthManager module;

	@BeforeEach
	void shippedXml() throws Exception {
		// Several tests change the XML through persistence or shutdown, so each test starts again
		// from the shipped copy.
		Files.copy(Paths.get("conf", "securitydbData.xml"), xml(), StandardCopyOption.REPLACE_EXISTING);
	}

	@AfterEach
	void reset() {
		// These statics belong to the classes, not to a module instance, so they keep values set
		// by an earlier start; resetting them keeps options from leaking between tests.
		AuthorizationAdminImpl.changePasswordForNewUser = false;
		AuthorizationAdminImpl.persistDataInXML = true;
		AuthorizationAdminImpl.intervalForExpirationCheck = 0;
		RelationalAuthData.defaultUserStatus = "enabled";
	}

	private static Path xml() {
		return server.root.resolve("conf").resolve("securitydbData.xml");
	}

	private NmsAuthManager startModule(String... args) {
		module = new NmsAuthManager();
		module.callMain(args);
		assertTrue(module.isInitialized());
		return module;
	}

	private static boolean login(String user, String password) throws Exception {
		// A fresh authentication API per call keeps the login checks in one test independent of
		// each other.
		NmsAuthenticationAPI api = new NmsAuthenticationAPI("0");
		try {
			api.init(NmsUtil.relapi);
			return SecurityServer.login(api, user, password);
		} finally {
			// Forced unexport in finally keeps the temporary API from staying exported whether the
			// login succeeds, fails or throws.
			UnicastRemoteObject.unexportObject(api, true);
		}
	}

	@Test
	void positionalStartsRegisterEngineAndAdminOverTheLoadedXml() throws Exception {
		// Three argument forms: none, four positional values, and a single unknown engine class
		// name; only the one-element form is expected to leave no engine registered, as the branch
		// below checks.
		String[][] forms = {{}, {NmsAuthorizationEngine.class.getName(), "NULL", "0", "false"}, {"no.such.Engine"}};
		for (String[] args : forms) {
			// Emptying the password table first shows that each start reloads the passwords from
			// the XML, since root can log in again afterwards.
			server.update("delete from UserPasswordTable");
			startModule(args);
			assertTrue(login("root", "root"));
			assertTrue(server.registry.lookup("NmsAuthAdminAPI") instanceof AuthorizationAdmin);
			assertSame(AuthServerBE.authAdmin, NmsUtil.getAPI("NmsAuthAdminAPI"));
			assertTrue(NmsUtil.getAPI("SecuredAdminAPI") instanceof SecuredAdminAPI);
			if (args.length == 1) {
				assertNull(NmsUtil.getAPI("NmsAuthEngineAPI"));
				assertThrows(NotBoundException.class, () -> server.registry.lookup("NmsAuthEngineAPI"));
			} else {
				assertTrue(server.registry.lookup("NmsAuthEngineAPI") instanceof AuthorizationEngineExt);
				assertNotNull(NmsUtil.getAPI("NmsAuthEngineAPI"));
			}
			// The admin is taken before shutDown; afterwards its name is unbound and it is already
			// unexported, so forcing another unexport throws NoSuchObjectException.
			Remote admin = (Remote) NmsUtil.getAPI("NmsAuthAdminAPI");
			module.shutDown();
			assertThrows(NotBoundException.class, () -> server.registry.lookup("NmsAuthAdminAPI"));
			assertThrows(NoSuchObjectException.class, () -> UnicastRemoteObject.unexportObject(admin, true));
		}
	}

	@Test
	void namedOptionsSetUpTheAuditAPIAndTheSettings() throws Exception {
		// Named options come in name/value pairs; these pick the engine, the custom admin class
		// and the audit API class, and turn on first-login password change and immediate XML
		// persistence.
		startModule("AuthorizationEngineImpl", NmsAuthorizationEngine.class.getName(),
				"AuthorizationAdminImpl", CustomAdmin.class.getName(),
				"time_interval_for_security_scheduler_in_ms", "0",
				"change_password_for_firsttime_login", "true",
				"persist_data_in_XML", "true",
				"update_XML_during_shutdown", "false",
				"authorization_for_security_administration", "true",
				"AuthAuditAPIImpl", NmsAuditAPI.class.getName());
		try {
			assertTrue(server.registry.lookup("NmsAuditAPI") instanceof AuditAPI);
			assertTrue(NmsUtil.getAPI("NmsAuditAPI") instanceof NmsAuditAPI);
			assertTrue(NmsUtil.getAPI("NmsAuthAdminAPI") instanceof CustomAdmin);
			assertTrue(server.registry.lookup("NmsAuthEngineAPI") instanceof AuthorizationEngineExt);
			assertTrue(login("root", "root"));
			// The user is added through a separate RelationalAuthData on the same database; it
			// gets status "new" because first-login change is on, and it appears in the XML at
			// once because persistence is on.
			RelationalAuthData data = new RelationalAuthData();
			data.init(NmsUtil.relapi);
			data.addUserAndGroup("firstlogin", "Users");
			assertEquals("new", server.status("firstlogin"));
			assertTrue(Files.readString(xml()).contains("firstlogin"));
		} finally {
			module.shutDown();
		}
	}

	@Test
	void shutDownWritesTheXmlThenUnexportsAndUnbinds() throws Exception {
		// With persistence off and update on shutdown, a password change leaves the file as
		// shipped until shutDown writes it, after which the file holds the new password's one-way
		// hash.
		startModule("persist_data_in_XML", "false", "update_XML_during_shutdown", "true", "change_password_for_firsttime_login", "false");
		AuthorizationAdmin admin = (AuthorizationAdmin) server.registry.lookup("NmsAuthAdminAPI");
		String shipped = Files.readString(xml());
		admin.changePassword("guest", "guest", "secret", 0);
		assertEquals(shipped, Files.readString(xml()));
		module.shutDown();
		assertTrue(Files.readString(xml()).contains(AuthUtil.getOneWayEncryptedText("secret")));
		// The admin proxy points at an unexported object, so any remote call throws
		// NoSuchObjectException; all three names are unbound too.
		assertThrows(NoSuchObjectException.class, () -> admin.updateXML());
		for (String name : new String[] {"NmsAuthAdminAPI", "NmsAuthEngineAPI", "NmsAuditAPI"}) {
			assertThrows(NotBoundException.class, () -> server.registry.lookup(name));
		}
	}

	@Test
	void changePasswordThroughTheRegisteredAdmin() throws Exception {
		startModule();
		try {
			AuthorizationAdmin admin = (AuthorizationAdmin) server.registry.lookup("NmsAuthAdminAPI");
			// With status passwordExpired, a wrong old password throws; the right one succeeds,
			// sets the status to enabled and stores 30 as the password age.
			server.update("update UserConfTable set STATUS='passwordExpired' where USERNAME='guest'");
			assertThrows(AuthorizationException.class, () -> admin.changePassword("guest", "wrong", "secret", 30));
			assertTrue(admin.changePassword("guest", "guest", "secret", 30));
			assertEquals("enabled", server.status("guest"));
			assertEquals(30, server.query("select PASSWORDAGE from UserConfTable where USERNAME='guest'"));
			assertTrue(login("guest", "secret"));
			assertFalse(login("guest", "guest"));

			// Trace with this API: two failed logins return false and the third throws; after
			// that, even a successful password change leaves the status at loginFailed, and
			// logging in with the new password fails with error code 2.
			NmsAuthenticationAPI api = new NmsAuthenticationAPI("3");
			try {
				api.init(NmsUtil.relapi);
				assertFalse(SecurityServer.login(api, "guest", "x"));
				assertFalse(SecurityServer.login(api, "guest", "x"));
				assertThrows(AuthenticationException.class, () -> SecurityServer.login(api, "guest", "x"));
				assertTrue(admin.changePassword("guest", "secret", "other", 0));
				assertEquals("loginFailed", server.status("guest"));
				assertEquals(2, assertThrows(AuthenticationException.class, () -> SecurityServer.login(api, "guest", "other")).getErrorCode());
			} finally {
				UnicastRemoteObject.unexportObject(api, true);
			}
			// A password change keeps disabled and userExpired as they are, but turns new into
			// enabled.
			for (String status : new String[] {"disabled", "userExpired", "new"}) {
				server.update("update UserConfTable set STATUS=? where USERNAME='guest'", status);
				admin.changePassword("guest", "other", "other", 0);
				assertEquals(status.equals("new") ? "enabled" : status, server.status("guest"));
			}
		} finally {
			module.shutDown();
		}
	}

	@Test
	void resetKeepsThePasswordAndStartsItsExpiryAgain() throws Exception {
		startModule();
		try {
			AuthorizationAdmin admin = (AuthorizationAdmin) server.registry.lookup("NmsAuthAdminAPI");
			// Starts guest as expired: age 30 days, expiry one second in the past.
			server.update("update UserConfTable set STATUS='passwordExpired', PASSWORDAGE=30, PASSWORDEXPIRYTIME=? where USERNAME='guest'",
					System.currentTimeMillis() - 1000);
			Object hash = server.query("select PASSWORD from UserPasswordTable where USERNAME='guest'");
			// Reset keeps the stored hash, sets the status to enabled and sets the expiry to now
			// plus the 30-day age, so it must be later than now plus 29 days (2,505,600,000 ms);
			// the XML carries the same instant.
			assertTrue(admin.resetPassword("guest"));
			assertEquals("enabled", server.status("guest"));
			assertEquals(hash, server.query("select PASSWORD from UserPasswordTable where USERNAME='guest'"));
			long expiry = ((Number) server.query("select PASSWORDEXPIRYTIME from UserConfTable where USERNAME='guest'")).longValue();
			assertTrue(expiry > System.currentTimeMillis() + 29L * 24 * 60 * 60 * 1000, String.valueOf(expiry));
			assertTrue(login("guest", "guest"));
			assertTrue(Files.readString(xml()).contains("passwordexpirytime=\"" + expiry + "\""));

			// With status disabled and age 0, reset keeps the status and stores an expiry of 0;
			// for an unknown user it returns false.
			server.update("update UserConfTable set STATUS='disabled', PASSWORDAGE=0 where USERNAME='guest'");
			assertTrue(admin.resetPassword("guest"));
			assertEquals("disabled", server.status("guest"));
			assertEquals(0L, ((Number) server.query("select PASSWORDEXPIRYTIME from UserConfTable where USERNAME='guest'")).longValue());
			assertFalse(admin.resetPassword("nobody"));
		} finally {
			module.shutDown();
		}
	}

	@Test
	void expiredUsersAreMarkedAtTheInterval() throws Exception {
		// With 50 as the third positional value, the module marks guest expired without any call
		// from the test; the loop polls every 20 ms for up to 5 seconds, and root, whose expiry is
		// a minute ahead, must stay enabled.
		startModule("NULL", "NULL", "50", "false");
		try {
			server.update("update UserConfTable set USERAGE=1, USEREXPIRYTIME=? where USERNAME='guest'", System.currentTimeMillis() - 1000);
			server.update("update UserConfTable set USERAGE=1, USEREXPIRYTIME=? where USERNAME='root'", System.currentTimeMillis() + 60000);
			long end = System.currentTimeMillis() + 5000;
			while (!"userExpired".equals(server.status("guest")) && System.currentTimeMillis() < end) {
				Thread.sleep(20);
			}
			assertEquals("userExpired", server.status("guest"));
			assertEquals("enabled", server.status("root"));
		} finally {
			module.shutDown();
		}
	}
}
