/*
 * Tests RelationalAuthData against an in-memory H2 database. Once per class, it copies the SQL
 * schema and database settings into a temporary root, points PureUtils.rootDir there and opens a
 * RelationalAPI. Before each test, it recopies the shipped security XML, loads it into the tables
 * with SecurityConfReader and makes a fresh RelationalAuthData. The tests cover users, groups,
 * views, the operation tree, status and expiry, custom view scopes and owners. They also cover the
 * numbered queries of getStatementsForGet and writing changes back to the XML. set and tree turn
 * results into unordered sets, so assertions do not depend on row order.
 */
package com.adventnet.security.authorization;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.security.AuthUtil;
import com.adventnet.security.common.SecurityXMLParser;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RelationalAuthDataTest {
	/**
	 * Static so that the one directory serves the whole class, matching the database and rootDir
	 * that are set up once.
	 */
	@TempDir
	static Path root;

	static String savedRootDir;
	static RelationalAPI relapi;
	RelationalAuthData data;

	@BeforeAll
	static void openDatabase() throws Exception {
		// rootDir is a global static; saving it lets restoreRoot put back the value other test
		// classes expect.
		savedRootDir = PureUtils.rootDir;
		Files.createDirectories(root.resolve("conf"));
		for (String name : new String[] {"SecurityTables.sql", "database_params.conf"}) {
			Files.copy(Paths.get("conf", name), root.resolve("conf").resolve(name));
		}
		PureUtils.rootDir = root.toString() + File.separator;
		Properties params = new Properties();
		params.setProperty("DRIVER", "org.h2.Driver");
		params.setProperty("URL", "jdbc:h2:mem:RelationalAuthDataTest");
		relapi = new RelationalAPI(params);
		// The flag is static, so an earlier test class in the same JVM may have left it set;
		// clearing it makes the next init prepare its statements again.
		RelationalAuthData.isAllPreparedStmntsInitialized = false;
	}

	@AfterAll
	static void restoreRoot() {
		PureUtils.rootDir = savedRootDir;
	}

	@BeforeEach
	void loadShippedXml() throws Exception {
		Files.copy(Paths.get("conf", "securitydbData.xml"), xmlFile(), StandardCopyOption.REPLACE_EXISTING);
		// Loading replaces the table contents, as loadingReplacesTheTablesAndRejectsBadFiles
		// shows, so each test starts from exactly the shipped data.
		new SecurityConfReader().process(relapi, PureUtils.rootDir);
		data = new RelationalAuthData();
		data.init(relapi);
	}

	static Path xmlFile() {
		return root.resolve("conf").resolve("securitydbData.xml");
	}

	static Set set(Object... values) {
		// A HashSet drops order and duplicates, so comparisons test membership only.
		return new HashSet(Arrays.asList(values));
	}

	static Set set(Vector values) {
		return new HashSet(values);
	}

	/** The tree as "parent/child" rows, "+" marking a child that has children. */
	static Set tree(Vector operationObjects) {
		Set rows = new HashSet();
		for (Object o : operationObjects) {
			OperationObject op = (OperationObject) o;
			rows.add(op.getParentName() + "/" + op.getOperationName() + (op.isLeaf() ? "" : "+"));
		}
		return rows;
	}

	/**
	 * Parent name shown for top-level operations in tree rows.
	 */
	static final String ROOT = RelationalAuthData.OPERTREE_ROOTNAME;

	@Test
	void shippedXmlLoadsAndReadsBack() throws Exception {
		assertEquals(set("Admin", "Users"), set(data.getAllGroupNames()));
		assertEquals(set("root"), set(data.getUsers("Admin")));
		assertEquals(set("guest"), set(data.getUsers("Users")));
		assertTrue(data.isUserPresent("root", "root"));
		assertTrue(data.isUserPresent("guest", "guest"));
		assertEquals(set("AdminView"), set(data.getAllAuthorizedViews()));
		assertEquals(set("AdminView"), set(data.getViewsForGroup("Admin")));
		assertEquals(set("root"), set(data.getUsersForView("AdminView")));

		assertEquals(set(ROOT + "/Security Administration+", "Security Administration/User Administration",
				"Security Administration/Group Administration", ROOT + "/Configuration+",
				"Configuration/Password Configuration"), tree(data.getAllOperations()));

		Set all = set("Security Administration", "User Administration", "Group Administration",
				"Configuration", "Password Configuration");
		assertEquals(all, set(data.getOperationsForView("AdminView")));
		// The last array element selects the query; with 4, root's request yields every operation
		// of AdminView, while guest, whose group has no view, yields none.
		assertEquals(all, set(data.getStatementsForGet(new String[] {"root", null, null, "4"})));
		assertEquals(set(), set(data.getStatementsForGet(new String[] {"guest", null, null, "4"})));
		assertEquals(set("AdminView"), set(data.getViewsForOperation("User Administration")));
		assertEquals(set("root"), set(data.getUsersForOperation("Password Configuration")));
		assertEquals("enabled", data.getUserStatus("guest", "NULL"));
	}

	@Test
	void loadingReplacesTheTablesAndRejectsBadFiles() throws Exception {
		// A user added before the reload is gone after it, and Users and the five operations are
		// back as shipped.
		data.addUserAndPass("extra", "Users", "pw");
		Files.copy(Paths.get("conf", "securitydbData.xml"), xmlFile(), StandardCopyOption.REPLACE_EXISTING);
		new SecurityConfReader().process(relapi, PureUtils.rootDir);
		assertFalse(data.isUserNamePresent("extra"));
		assertEquals(set("guest"), set(data.getUsers("Users")));
		assertEquals(5, data.getAllOperations().size());

		// A non-numeric passwordage, a file that is not XML and a missing file each raise
		// AuthorizationException.
		Files.write(xmlFile(), "<AUTHORIZATION-DATA><USER-CONF><DATA username=\"x\" passwordage=\"ten\"/></USER-CONF></AUTHORIZATION-DATA>".getBytes());
		assertThrows(AuthorizationException.class, () -> new SecurityConfReader().process(relapi, PureUtils.rootDir));
		Files.writeString(xmlFile(), "not xml");
		assertThrows(AuthorizationException.class, () -> new SecurityConfReader().process(relapi, PureUtils.rootDir));
		Files.delete(xmlFile());
		assertThrows(AuthorizationException.class, () -> new SecurityConfReader().process(relapi, PureUtils.rootDir));
	}

	@Test
	void usersAndPasswords() throws Exception {
		// Without a password the user's password equals the name, the status is enabled and the
		// descriptive name defaults to the user name.
		data.addUserAndGroup("alice", "Users");
		assertTrue(data.isUserPresent("alice", "alice"));
		assertTrue(data.isUserNamePresent("alice", "Users"));
		assertEquals("enabled", data.getUserStatus("alice", "NULL"));
		assertEquals("alice", data.queryDescriptiveName("alice"));

		data.addUserAndPass("bob", "Admin", "secret");
		assertTrue(data.isUserPresent("bob", "secret"));
		assertFalse(data.isUserPresent("bob", "bob"));
		assertEquals("bob", data.queryDescriptiveName("bob"));
		// Adding an existing name again throws, even with another group and password.
		assertThrows(AuthorizationException.class, () -> data.addUserAndPass("bob", "Users", "other"));

		// The three-argument changePass checks the old password and leaves it unchanged on
		// failure; the two-argument form sets it without a check, and throws for an unknown user.
		assertThrows(AuthorizationException.class, () -> data.changePass("bob", "wrong", "next"));
		assertTrue(data.isUserPresent("bob", "secret"));
		assertTrue(data.changePass("bob", "secret", "next"));
		assertTrue(data.isUserPresent("bob", "next"));
		assertTrue(data.changePass("bob", "reset"));
		assertTrue(data.isUserPresent("bob", "reset"));
		assertThrows(AuthorizationException.class, () -> data.changePass("nobody", "x"));

		// Removal also clears the user's group membership and attributes.
		data.removeUser("bob");
		assertFalse(data.isUserNamePresent("bob"));
		assertFalse(data.getUsers("Admin").contains("bob"));
		assertTrue(data.getAllAttributes("bob", "NULL").isEmpty());
	}

	@Test
	void groupsAndViews() throws Exception {
		data.assignUserToGroup("guest", "Admin");
		assertEquals(set("root", "guest"), set(data.getUsers("Admin")));
		data.removeUserFromGroup("guest", "Admin", true);
		assertEquals(set("root"), set(data.getUsers("Admin")));
		// A null user, or a null in the third position of the four-argument form, is rejected.
		assertThrows(AuthorizationException.class, () -> data.removeUserFromGroup(null, "Admin", true));
		assertThrows(AuthorizationException.class, () -> data.assignUserToGroup("guest", "Admin", null, true));

		Properties props = new Properties();
		props.setProperty("colour", "green");
		props.setProperty("size", "small");
		data.createAuthorizedView(new AuthorizedViewObject("GuestView", props), true);
		data.assignViewToGroup("Users", "GuestView");
		assertEquals(set("AdminView", "GuestView"), set(data.getAllAuthorizedViews()));
		assertEquals(set("GuestView"), set(data.getViewsForGroup("Users")));
		assertEquals(set("Users"), set(data.getAllGroupsForView("GuestView")));
		assertEquals(set("guest"), set(data.getAllUsersForAuthorizedView("GuestView")));
		// Query 12 returns the view name followed by its property names and values, flattened.
		assertEquals(set("GuestView", "colour", "green", "size", "small"),
				set(data.getStatementsForGet(new String[] {"GuestView", null, null, "12"})));

		Properties colour = new Properties();
		colour.setProperty("colour", "");
		// Properties passed to removeAuthorizedView name the keys to drop, here with an empty
		// value; later, passing null properties drops the whole view.
		data.removeAuthorizedView(new AuthorizedViewObject("GuestView", colour));
		assertEquals(set("GuestView", "size", "small"),
				set(data.getStatementsForGet(new String[] {"GuestView", null, null, "12"})));

		data.removeViewFromGroup("Users", "GuestView");
		assertEquals(set(), set(data.getViewsForGroup("Users")));
		data.removeAuthorizedView(new AuthorizedViewObject("GuestView", null));
		assertEquals(set("AdminView"), set(data.getAllAuthorizedViews()));
	}

	@Test
	void operationTree() throws Exception {
		// Adding "Add User" under "User Administration" also records it under "Security
		// Administration", so the tree holds the five shipped rows plus Audit, View Audit and two
		// Add User rows, nine in all; AdminView gains Add User as well.
		data.addOperation("Audit", null);
		data.addOperation("View Audit", "Audit");
		data.addOperation("Add User", "User Administration");
		Set tree = tree(data.getAllOperations());
		assertTrue(tree.containsAll(set(ROOT + "/Audit+", "Audit/View Audit", "Security Administration/User Administration+",
				"User Administration/Add User", "Security Administration/Add User")));
		assertEquals(9, tree.size());
		assertTrue(data.getOperationsForView("AdminView").contains("Add User"));

		// A duplicate name, an unknown parent, a null name and removal under the wrong parent each
		// throw.
		assertThrows(AuthorizationException.class, () -> data.addOperation("Audit", null));
		assertThrows(AuthorizationException.class, () -> data.addOperation("X", "No Such Operation"));
		assertThrows(AuthorizationException.class, () -> data.addOperation(null, "Audit"));
		assertThrows(AuthorizationException.class, () -> data.removeOperation("View Audit", "Configuration"));

		// Removing the only child turns Audit back into a leaf, so its row loses the "+".
		data.removeOperation("View Audit", "Audit");
		tree = tree(data.getAllOperations());
		assertFalse(tree.contains("Audit/View Audit"));
		assertTrue(tree.contains(ROOT + "/Audit"));

		// The flag pair stores "1" for Audit and "0" for Group Administration; a "0" row hides the
		// operation from getOperationsForView but still shows in getOperationsForViewInHash, and
		// removing that row makes it visible again, as shipped.
		data.assignOperationToView("Audit", "AdminView", false, true);
		data.assignOperationToView("Group Administration", "AdminView", true, true);
		Hashtable assigned = data.getOperationsAssignedForView("AdminView");
		assertEquals("1", assigned.get("Audit"));
		assertEquals("0", assigned.get("Group Administration"));
		assertFalse(data.getOperationsForView("AdminView").contains("Group Administration"));
		assertEquals("0", data.getOperationsForViewInHash("AdminView").get("Group Administration"));
		data.removeOperationFromView("Group Administration", "AdminView", true);
		assertTrue(data.getOperationsForView("AdminView").contains("Group Administration"));
	}

	@Test
	void userStatusAndExpiry() throws Exception {
		data.setUserStatus("guest", "disabled", "NULL");
		assertEquals("disabled", data.getUserStatus("guest", "NULL"));

		// Ages are given in days; getAllAttributes reports both the age and the expiry instant as
		// day counts, so both read 30, and 10 for the user expiry.
		data.setPasswdAge("guest", "NULL", 30);
		data.setUserExpirationTime("guest", 10);
		Hashtable attrs = data.getAllAttributes("guest", "NULL");
		assertEquals("disabled", attrs.get("status"));
		assertEquals(30, attrs.get("passwdage"));
		assertEquals(30, attrs.get("passwordexpirytime"));
		assertEquals(10, attrs.get("userage"));
		assertEquals(10, attrs.get("userexpirytime"));

		// The expiration table lists only users with a user expiry set, so root is absent, and a
		// user leaves it once marked userExpired.
		long expiry = data.getUserExpirationTime("guest", "NULL");
		assertEquals(Long.valueOf(expiry), data.getUserExpirationTable().get("guest"));
		assertFalse(data.getUserExpirationTable().containsKey("root"));
		data.setUserStatus("guest", "userExpired", "NULL");
		assertFalse(data.getUserExpirationTable().containsKey("guest"));

		// An expiry of 0 reads back as 0, and an unknown user also gives 0.
		data.setUserExpirationTime("root", 0);
		assertEquals(0, data.getUserExpirationTime("root", "NULL"));
		assertEquals(0, data.getUserExpirationTime("nobody", "NULL"));
	}

	@Test
	void expiryInstantsTurnIntoDays() {
		long now = System.currentTimeMillis();
		long hour = 60 * 60 * 1000L;
		// Trace: 0 stays 0; five hours ahead gives 1 and 36 hours ahead gives 2, so part of a day
		// rounds up; any past instant, 5 or 36 hours back, gives -1.
		assertEquals(0, data.toDays(0).intValue());
		assertEquals(1, data.toDays(now + 5 * hour).intValue());
		assertEquals(2, data.toDays(now + 36 * hour).intValue());
		assertEquals(-1, data.toDays(now - 5 * hour).intValue());
		assertEquals(-1, data.toDays(now - 36 * hour).intValue());
	}

	@Test
	void customViewScopesOwnersAndDescriptiveNames() throws Exception {
		// The duplicate AdminView is stored once; the scope reaches root through AdminView and the
		// Admin group, while guest shares no view with it.
		data.addNamedAuthView("Scope", new Vector(Arrays.asList("AdminView", "AdminView")));
		assertEquals(Arrays.asList("AdminView"), data.getViewsForCVScope("Scope"));
		assertEquals(set("Scope"), set(data.getAllCustomViewScope()));
		assertEquals(set("Scope"), set(data.getCVScopeForUser("root")));
		assertEquals(set("Scope"), set(data.getCVScopeForGroup("Admin")));
		assertEquals(set("Scope"), set(data.getCVScopeForView("AdminView")));
		assertEquals(set("root"), set(data.getAllUsersForCustomView("Scope")));
		assertEquals(set("AdminView"), set(data.getCommonViews("root", "Scope")));
		assertEquals(set(), set(data.getCommonViews("guest", "Scope")));
		// Query 5, with the scope name in the second element, gives the scope's views that the
		// user can reach.
		assertEquals(set("AdminView"), set(data.getStatementsForGet(new String[] {"root", "Scope", null, "5"})));
		data.removeViewFromCVScope("Scope", "AdminView");
		assertEquals(set(), set(data.getViewsForCVScope("Scope")));
		// removeCVScope drops the scope even while it still holds a view.
		data.addNamedAuthView("Scope", "AdminView");
		data.removeCVScope("Scope");
		assertEquals(set(), set(data.getAllCustomViewScope()));

		// Each entry made with owner "boss" is undone by the removeOwner calls: guest leaves
		// Admin, the Users view assignment goes and dave is removed.
		data.addUserAndPass("dave", "Users", "pw", "boss");
		data.assignUserToGroup("guest", "Admin", "boss", true);
		data.assignViewToGroup("Users", "AdminView", "boss", true);
		data.removeOwnerFromGroup("boss");
		data.removeOwnerFromView("boss");
		data.removeOwnerFromUser("boss");
		assertEquals(set("root"), set(data.getUsers("Admin")));
		assertEquals(set(), set(data.getViewsForGroup("Users")));
		assertFalse(data.isUserNamePresent("dave"));

		// The descriptive name can be replaced, and an unknown user gives null.
		data.populateDescriptiveName("root", "Administrator");
		assertEquals("Administrator", data.queryDescriptiveName("root"));
		assertNull(data.queryDescriptiveName("nobody"));
	}

	@Test
	void viewsAUserMayUseForAnOperation() throws Exception {
		// Query 1 returns the view permitting the operation followed by its properties; query 15
		// returns view names only, and guest gets none.
		assertEquals(Arrays.asList("AdminView", "description", "All operations of the Admin group"),
				data.getStatementsForGet(new String[] {"root", "User Administration", null, "1"}));
		assertEquals(Arrays.asList("AdminView"),
				data.getStatementsForGet(new String[] {"root", "Configuration", null, "15"}));
		assertEquals(set(), set(data.getStatementsForGet(new String[] {"guest", "Configuration", null, "1"})));

		data.addNamedAuthView("Scope", "AdminView");
		// Query 2 uses the third element as a custom view scope; a scope holding the view returns
		// it, and an unknown scope returns nothing.
		assertEquals(Arrays.asList("AdminView"),
				data.getStatementsForGet(new String[] {"root", "User Administration", "Scope", "2"}));
		assertEquals(set(), set(data.getStatementsForGet(new String[] {"root", "User Administration", "Other", "2"})));

		// A scope in query 1, an unknown query number and an empty array each give null, while a
		// non-numeric query number throws.
		assertNull(data.getStatementsForGet(new String[] {"root", "Configuration", "Scope", "1"}));
		assertNull(data.getStatementsForGet(new String[] {"root", null, null, "99"}));
		assertNull(data.getStatementsForGet(new String[0]));
		assertThrows(AuthorizationException.class,
				() -> data.getStatementsForGet(new String[] {"root", null, null, "four"}));
	}

	@Test
	void changesAreWrittenBackToTheXml() throws Exception {
		// With persistence left on, each change is written to the file at once; the file stores
		// the password as its one-way hash and names the expiry attribute passwdexpirytime.
		data.addUserAndPass("erin", "Users", "pw");
		data.setPasswdAge("erin", "NULL", 7);
		data.addOperation("Audit", "Configuration");

		SecurityXMLParser parser = new SecurityXMLParser();
		parser.parseFile(xmlFile().toString());
		assertTrue(parser.isAuthenticated("erin", AuthUtil.getOneWayEncryptedText("pw")));
		assertTrue(parser.isUserNamePresent("erin", "Users"));
		assertEquals("7", parser.getAllAttributes("erin").get("passwordage"));
		assertEquals("7", parser.getAllAttributes("erin").get("passwdexpirytime"));
		assertEquals("All operations of the Admin group", parser.getAllProperties("AdminView").get("description"));
		assertTrue(parser.getViewsForOperation("Configuration").contains("AdminView"));

		// Reloading the written file restores the new user and the added operation, six operations
		// in all.
		new SecurityConfReader().process(relapi, PureUtils.rootDir);
		assertTrue(data.isUserPresent("erin", "pw"));
		assertEquals("erin", data.queryDescriptiveName("erin"));
		assertTrue(tree(data.getAllOperations()).contains("Configuration/Audit"));
		assertEquals(6, data.getAllOperations().size());
	}

	@Test
	void xmlIsLeftAloneWhenNotPersistedUntilUpdateXml() throws Exception {
		byte[] shipped = Files.readAllBytes(xmlFile());
		// With persistence off, the file stays byte-identical through changes until updateXML
		// writes it.
		data.setPersistDataInXML(false);
		data.addUserAndPass("frank", "Users", "pw");
		data.assignUserToGroup("frank", "Admin");
		assertArrayEquals(shipped, Files.readAllBytes(xmlFile()));

		data.updateXML();
		SecurityXMLParser parser = new SecurityXMLParser();
		parser.parseFile(xmlFile().toString());
		assertTrue(parser.isUserNamePresent("frank", "Admin"));

		Path elsewhere = root.resolve("elsewhere");
		Files.createDirectories(elsewhere.resolve("conf"));
		// After setSecurityConfPath, updateXML writes to conf/securitydbData.xml under the new
		// path.
		data.setSecurityConfPath(elsewhere.toString());
		data.updateXML();
		assertTrue(Files.exists(elsewhere.resolve("conf").resolve("securitydbData.xml")));
	}
}
