/*
 * Tests SecurityXMLParser against the shipped conf/securitydbData.xml and against XML files
 * written into a JUnit temporary folder. The query tests parse a file first and then call only
 * read methods. The write tests call createUser and assignUserToGroup on a fresh parser, passing a
 * file path. A second parser then reads that file back to check what was stored. Every write goes
 * to a copy or a missing path in the temporary folder, so the shipped file is only ever read.
 */
package com.adventnet.security.common;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.nms.util.Printed;
import com.adventnet.security.AuthUtil;
import com.adventnet.security.authorization.AuthViewWithOperations;

import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

class SecurityXMLParserTest {
	/**
	 * This is a relative path, so the tests expect the project root as the working directory.
	 */
	static final String CONF = "conf/securitydbData.xml";
	/**
	 * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000. The 24L literal keeps the product
	 * in long arithmetic.
	 */
	static final long DAY = 24L * 60 * 60 * 1000;

	/**
	 * JUnit gives each test a new, empty folder here and removes it afterwards.
	 */
	@TempDir
	Path dir;

	/**
	 * Builds a raw Vector like the ones the parser returns, so assertEquals compares element by
	 * element, nested vectors included.
	 */
	static Vector vec(Object... items) {
		return new Vector(Arrays.asList(items));
	}

	/**
	 * In these tests, every query on a parser comes only after parseFile.
	 */
	static SecurityXMLParser parse(String file) throws Exception {
		SecurityXMLParser p = new SecurityXMLParser();
		p.parseFile(file);
		return p;
	}

	@Test
	void mainIsQuietOnXmlAndPrintsTheParseError() throws Exception {
		// Running main on valid XML must leave both the out and err text empty.
		Printed ok = Printed.by(() -> SecurityXMLParser.main(new String[] {CONF}));
		assertEquals("", ok.out + ok.err);
		// "not xml" is rejected at its first character, so the parse error names the prolog and is
		// reported on err, not out.
		Path bad = Files.writeString(dir.resolve("bad.xml"), "not xml");
		Printed failed = Printed.by(() -> SecurityXMLParser.main(new String[] {bad.toString()}));
		assertEquals("", failed.out);
		assertTrue(failed.err.contains("Error occured while parsing the uri"), failed.err);
		assertTrue(failed.err.contains("Content is not allowed in prolog"), failed.err);
	}

	@Test
	void queriesOverTheShippedFile() throws Exception {
		SecurityXMLParser p = parse(CONF);
		// getAllUsers returns flat pairs: a user name, then a vector of that user's groups, in
		// file order.
		assertEquals(vec("root", vec("Admin"), "guest", vec("Users")), p.getAllUsers());
		assertEquals(vec("Admin", vec("AdminView")), p.getAllGroups());
		// Uses the same pairing, keyed by group and listing its users.
		assertEquals(vec("Admin", vec("root"), "Users", vec("guest")), p.getAllGroupsFromUserGroupTable());
		assertEquals(vec("Admin"), p.getGroupsForUser("root"));
		assertEquals(vec("guest"), p.getUserForGroup("Users"));
		assertTrue(p.isUserNamePresent("root", "Admin"));
		assertFalse(p.isUserNamePresent("guest", "Admin"));
		assertEquals(vec("AdminView"), p.getViewsForUser("root"));
		// guest's group Users has no view in the shipped file, so the result is an empty vector
		// rather than null.
		assertEquals(vec(), p.getViewsForUser("guest"));
		assertEquals(vec("Admin"), p.getGroupsForView("AdminView"));
		assertEquals(vec("AdminView"), p.getViewsForOperation("Configuration"));
		Vector views = p.getViews();
		assertEquals(1, views.size());
		assertEquals("AdminView", ((AuthViewWithOperations) views.get(0)).getAuthorizedViewName());
		assertEquals("All operations of the Admin group", p.getAllProperties("AdminView").get("description"));
		// Map equality ignores order, so the order of operations in the parser's table does not
		// matter.
		Map admin = Map.of("Security Administration", "1", "Configuration", "1");
		assertEquals(admin, p.getOperationsForViews("AdminView"));
		assertEquals(admin, p.getAuthOperationsForUser("root"));
		assertEquals(Map.of(), p.getAuthOperationsForUser("guest"));
		// The shipped operation tree holds five DATA rows.
		assertEquals(5, ((Element) p.getOperationsTree()).getElementsByTagName("DATA").getLength());
		assertEquals(Map.of("status", "enabled", "passwdexpirytime", "0", "userexpirytime", "0",
				"passwordage", "0", "userage", "0"), p.getAllAttributes("guest"));
		// An unknown user still gets a table, with status set to an empty string.
		assertEquals("", p.getAllAttributes("nobody").get("status"));
		// isAuthenticated compares against the one-way encrypted text. The plain "root" fails, and
		// so does another user's hash.
		assertTrue(p.isAuthenticated("root", AuthUtil.getOneWayEncryptedText("root")));
		assertTrue(p.isAuthenticated("guest", AuthUtil.getOneWayEncryptedText("guest")));
		assertFalse(p.isAuthenticated("root", "root"));
		assertFalse(p.isAuthenticated("root", AuthUtil.getOneWayEncryptedText("guest")));
		assertFalse(p.isAuthenticated("nobody", AuthUtil.getOneWayEncryptedText("nobody")));

		// getBytes serialises the parsed document, and createXmlDocument rebuilds a parser holding
		// the same data from those bytes.
		SecurityXMLParser copy = new SecurityXMLParser();
		copy.createXmlDocument(p.getBytes());
		assertEquals(p.getAllUsers(), copy.getAllUsers());
		assertEquals(admin, copy.getAuthOperationsForUser("root"));
	}

	@Test
	void operationRulesDefaultGroupsAndExpiry() throws Exception {
		// Expiry times are absolute millisecond stamps, so the file is built around the current
		// time.
		long now = System.currentTimeMillis();
		Path file = Files.writeString(dir.resolve("rules.xml"), "<AUTHORIZATION-DATA><USER-PASSWD/><USER-GROUP>"
				+ "<DATA username=\"ann\" groupname=\"Ops\" ownername=\"NULL\"/>"
				+ "<DATA username=\"ann\" groupname=\"default ann Group\" ownername=\"NULL\"/></USER-GROUP><VIEW-GROUP>"
				+ "<DATA viewname=\"Net\" groupname=\"Ops\" ownername=\"NULL\"/>"
				+ "<DATA viewname=\"default ann View\" groupname=\"default ann Group\" ownername=\"NULL\"/>"
				+ "</VIEW-GROUP><VIEW-PROPERTY/><VIEW-OPERATION>"
				+ "<DATA viewname=\"Net\" operationname=\"Security Administration\" operationtype=\"1\"/>"
				+ "<DATA viewname=\"Net\" operationname=\"User Administration\" operationtype=\"0\"/>"
				+ "<DATA viewname=\"Net\" operationname=\"Configuration\" operationtype=\"0\"/>"
				+ "<DATA viewname=\"Net\" operationname=\"Audit\" operationtype=\"0\"/>"
				+ "<DATA viewname=\"Net\" operationname=\"Audit\" operationtype=\"1\"/>"
				+ "<DATA viewname=\"default ann View\" operationname=\"Backup\" operationtype=\"1\"/>"
				+ "</VIEW-OPERATION><OPERATION-TREE>"
				+ "<DATA parent=\"\" child=\"Security Administration\" leaf=\"1\"/>"
				+ "<DATA parent=\"Security Administration\" child=\"User Administration\" leaf=\"0\"/>"
				+ "<DATA parent=\"\" child=\"Configuration\" leaf=\"0\"/>"
				+ "</OPERATION-TREE><NAMED-AUTH/><USER-CONF>"
				+ "<DATA username=\"ann\" ownername=\"NULL\" status=\"disabled\" passwordexpirytime=\""
				+ (now + 5 * DAY / 2) + "\" userexpirytime=\"" + (now - DAY / 24) + "\" passwordage=\"3\" userage=\"1\""
				+ " systime=\"" + now + "\"/></USER-CONF></AUTHORIZATION-DATA>");
		SecurityXMLParser p = parse(file.toString());
		// Groups named "default <user> Group" are left out of the user and group listings, but
		// their view's operations still count.
		assertEquals(vec("Ops"), p.getGroupsForUser("ann"));
		assertEquals(vec("ann", vec("Ops")), p.getAllUsers());
		assertEquals(vec("Ops", vec("Net")), p.getAllGroups());
		// Audit appears with types 0 and 1, and 1 wins. User Administration is missing because its
		// parent, Security Administration, is granted with type 1, although getOperationsForViews
		// still lists it. Backup comes from the default view.
		assertEquals(Map.of("Security Administration", "1", "Configuration", "0", "Audit", "1", "Backup", "1"),
				p.getAuthOperationsForUser("ann"));
		assertEquals(Map.of("Security Administration", "1", "User Administration", "0", "Configuration", "0",
				"Audit", "1"), p.getOperationsForViews("Net"));
		// getOperationsForUser yields only the default view's operations.
		assertEquals(Map.of("Backup", "1"), p.getOperationsForUser("ann"));
		Vector views = p.getViews();
		assertEquals(1, views.size());
		assertEquals("Net", ((AuthViewWithOperations) views.get(0)).getAuthorizedViewName());
		Hashtable attrs = p.getAllAttributes("ann");
		assertEquals("disabled", attrs.get("status"));
		// Password expiry is now + 2.5 days (216,000,000 ms) and comes back as 3, so part days
		// round up. The file attribute is passwordexpirytime, but the returned key is
		// passwdexpirytime.
		assertEquals("3", attrs.get("passwdexpirytime"));
		// User expiry set one hour in the past (now − 3,600,000 ms) is reported as -1.
		assertEquals("-1", attrs.get("userexpirytime"));
		assertEquals("3", attrs.get("passwordage"));
	}

	@Test
	void createdUserLogsInAndIsListed() throws Exception {
		// Works on a copy so the shipped file stays unchanged for the other tests.
		Path file = Files.copy(Path.of(CONF), dir.resolve("securitydbData.xml"));
		SecurityXMLParser p = new SecurityXMLParser();
		// createUser and assignUserToGroup take the file path and write to it themselves; p never
		// parses that file.
		assertTrue(p.createUser("alice", "secret", "Users", file.toString()));
		assertTrue(p.assignUserToGroup("alice", "Admin", file.toString()));
		SecurityXMLParser q = parse(file.toString());
		assertTrue(q.isAuthenticated("alice", AuthUtil.getOneWayEncryptedText("secret")));
		assertTrue(q.isAuthenticated("root", AuthUtil.getOneWayEncryptedText("root")));
		assertEquals(vec("root", vec("Admin"), "guest", vec("Users"), "alice", vec("Users", "Admin")),
				q.getAllUsers());
		// assignUserToGroup put alice in Admin, so she gets exactly root's operations.
		assertEquals(q.getAuthOperationsForUser("root"), q.getAuthOperationsForUser("alice"));

		// Both repeats return false. The first password is kept, as the next check shows.
		assertFalse(p.createUser("alice", "other", "Users", file.toString()));
		assertFalse(p.assignUserToGroup("alice", "Admin", file.toString()));
		assertTrue(parse(file.toString()).isAuthenticated("alice", AuthUtil.getOneWayEncryptedText("secret")));

		// A group name with markup characters, quotes and non-ASCII letters must round-trip
		// through the written file unchanged.
		String group = "R&D <\"x\"> \u00e9\u20ac";
		assertTrue(p.createUser("bob", "pw", group, file.toString()));
		assertEquals(vec(group), parse(file.toString()).getGroupsForUser("bob"));
		String missing = dir.resolve("missing.xml").toString();
		// A missing target file surfaces as UncheckedIOException rather than a false return.
		assertThrows(UncheckedIOException.class, () -> p.createUser("carol", "pw", "Users", missing));
	}

	@Test
	void aDocumentThatCannotBeBuiltLeavesTheFileAsItWas() throws Exception {
		Path file = Files.copy(Path.of(CONF), dir.resolve("securitydbData.xml"));
		byte[] before = Files.readAllBytes(file);
		SecurityXMLParser p = new SecurityXMLParser();
		// A null password or group makes building the document fail with IllegalStateException,
		// and the file bytes still match those read before.
		assertThrows(IllegalStateException.class, () -> p.createUser("carol", null, "Users", file.toString()));
		assertThrows(IllegalStateException.class, () -> p.assignUserToGroup("alice", null, file.toString()));
		assertArrayEquals(before, Files.readAllBytes(file));
	}
}
