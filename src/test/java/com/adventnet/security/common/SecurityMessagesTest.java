/*
 * Builds each client-server message with a SecurityXMLParser method and reads it back with the
 * matching reader, comparing the result with plain maps and vectors. Hashtable and Vector compare
 * equal to Map.of and List values by content, so expected values can be written inline. Where a
 * message has no reader, rows parses the XML and takes the DATA elements of one section. One test
 * loads a configuration file first, and another reads messages built while the language property
 * is German.
 */
package com.adventnet.security.common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The messages between the security client and server: each builder and, where the class has one, its reader. */
class SecurityMessagesTest {
	/**
	 * One day in milliseconds, used to bound computed expiry instants.
	 */
	static final long DAY = 24L * 60 * 60 * 1000;

	/**
	 * One parser per test instance, so state from parseFile does not reach other tests.
	 */
	final SecurityXMLParser p = new SecurityXMLParser();

	static Vector vec(Object... items) {
		return new Vector(Arrays.asList(items));
	}

	static Hashtable table(String... pairs) {
		Hashtable t = new Hashtable();
		// Reads name/value pairs two at a time; an odd count makes pairs[i + 1] run past the end
		// and throw.
		for (int i = 0; i < pairs.length; i += 2) {
			t.put(pairs[i], pairs[i + 1]);
		}
		return t;
	}

	static Properties props(String... pairs) {
		Properties t = new Properties();
		t.putAll(table(pairs));
		return t;
	}

	static NodeList rows(byte[] message, String section) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(message)).getDocumentElement();
		assertEquals("AUTHORIZATION-DATA", root.getNodeName());
		// Takes the first element named by section; if there is none, item(0) is null and the cast
		// result fails on use.
		return ((Element) root.getElementsByTagName(section).item(0)).getElementsByTagName("DATA");
	}

	@Test
	void scopes() {
		Properties scope = props("ipaddress", "10.*", "type", "Node");
		// With a group and an operation, the scope is named after both, "Ops Discovery Scope", and
		// the last table stays empty.
		assertEquals(vec("Ops", vec("Discovery"), Map.of("Ops Discovery Scope", scope), Map.of()),
				p.getInfo_AddScope(p.createScope("Ops", "Discovery", scope)));
		// The three-argument form keeps the given name, leaves the operation vector empty and puts
		// the group in the last table.
		assertEquals(vec("", vec(), Map.of("NetScope", scope), Map.of("groupname", "Ops")),
				p.getInfo_AddScope(p.createScope("NetScope", scope, "Ops")));
		assertEquals(Map.of("groupname", "Ops", "viewname", "NetView", "propTable", scope,
				"operTable", Map.of("Discovery", "1")),
				p.getInfo_AddOperForScope(p.addOrModifyScope("Ops", "NetView", table("Discovery", "1"), scope)));
		// A null view name yields no message.
		assertNull(p.addOrModifyScope("Ops", null, table(), scope));
	}

	@Test
	void groups() throws Exception {
		// The default view is named "default Ops View"; a null operation table leaves the
		// operations key out.
		assertEquals(Map.of("groupname", "Ops", "viewname", "default Ops View", "operations",
				Map.of("Discovery", "1", "Backup", "0")),
				p.getDataForAddOperGroup(p.addOrModifyOperationsForGroup("Ops", table("Discovery", "1", "Backup", "0"), null)));
		assertEquals(Map.of("groupname", "Ops", "viewname", "default Ops View"),
				p.getDataForAddOperGroup(p.addOrModifyOperationsForGroup("Ops", null, null)));
		assertEquals(Map.of("Ops", vec("ann", "bob")), p.getDataForAddUsers(p.addUsers("Ops", vec("ann", "bob"))));
		// An empty user vector reads back as one empty string.
		assertEquals(Map.of("Ops", vec("")), p.getDataForAddUsers(p.addUsers("Ops", vec())));
		NodeList views = rows(p.addOrModifyGroupView("Ops", vec("V1", "V2")), "VIEW-GROUP");
		assertEquals(2, views.getLength());
		assertEquals("V2", ((Element) views.item(1)).getAttribute("viewname"));
		assertEquals("Ops", ((Element) views.item(1)).getAttribute("groupname"));
		// The delete message is just the name's bytes.
		assertArrayEquals("Ops".getBytes(), p.deleteGroup("Ops"));
		assertEquals(Map.of("Cam", vec("V1", "V2"), "groupname", "Ops"),
				p.getCustomAuthView(p.createCustomViewScope("Cam", vec("V1", "V2"), "Ops")));
		// A null view vector reads back as "NULL".
		assertEquals(Map.of("Cam", vec("NULL"), "groupname", "Ops"),
				p.getCustomAuthView(p.createCustomViewScope("Cam", null, "Ops")));
		assertEquals(Map.of("groupname", "Ops", "isDelete", "TRUE", "new", vec("V1", "V2"), "cvs", "Cam"),
				p.getInfo_modifyAuthorizedViewForGroup(p.modifyAuthorizedViewForGroup("Ops", true, vec("V1", "V2"), "Cam")));
	}

	@Test
	void users() throws Exception {
		Vector groups = vec("Users");
		// A plain add lists the password, a default group named after the user, then the given
		// groups, and the caller's vector is left unchanged.
		Hashtable plain = p.getUserInfoToAdd(p.addOrModifyUser("bob", "pw", groups, table(), null, null));
		assertEquals(vec("pw", "default bob Group", "Users"), plain.get("bob"));
		assertEquals(vec("Users"), groups);
		assertEquals(vec(Map.of("bob", vec("pw", "default bob Group")),
				vec(Map.of("default bob Group", "default bob View"), Map.of("default bob View", Map.of("Backup", "1")))),
				p.getUserInfoToAddUserOper(p.addOrModifyUser("bob", "pw", vec(), table("Backup", "1"), null, null)));

		// With operations, given groups come before the default group, the reverse of the plain
		// add.
		assertEquals(vec(Map.of("bob", vec("pw", "Users", "default bob Group")),
				vec(Map.of("default bob Group", "default bob View"), Map.of("default bob View", Map.of("Backup", "1")))),
				p.getUserInfoToAddUserOper(p.addOrModifyUser("bob", "pw", vec("Users"), table("Backup", "1"), null, null)));

		assertEquals(Map.of("username", "bob", "groupname", "default bob Group", "viewname", "default bob View",
				"operations", Map.of("Backup", "1")),
				p.getInfo_ModifyOperForUser(p.addOrModifyUser_new("bob", table("Backup", "1"))));
		assertArrayEquals("bob".getBytes(), p.deleteUser("bob"));

		assertEquals(vec("guest", "new", "old"), p.getUserPasswordVector(p.changePassword("guest", "new", "old")));
		// A null old password reads back as empty; a null new password yields no message.
		assertEquals(vec("guest", "new", ""), p.getUserPasswordVector(p.changePassword("guest", "new", null)));
		assertNull(p.changePassword("guest", null, "old"));
	}

	@Test
	void messagesAgainstLoadedData() throws Exception {
		p.parseFile(SecurityXMLParserTest.CONF);
		// After loading, a null password reads back as empty and the operation table is appended
		// after the groups.
		Hashtable removal = p.getUserInfoToAdd(p.addOrModifyUser("root", null, vec("Admin"), null,
				table("Configuration", "1"), null));
		assertEquals(vec("", "default root Group", "Admin", Map.of("Configuration", "1")),
				removal.get("root"));

		long before = System.currentTimeMillis();
		// Argument 10 comes back as userage and 5 as passwordage; the password expiry must be five
		// days after a moment between the two timestamps.
		Hashtable conf = p.getUserInfoForUserConf(p.setAllAttributes("guest", "disabled", 10, 5, null));
		assertEquals("guest", conf.get("username"));
		assertEquals("NULL", conf.get("ownername"));
		assertEquals("disabled", conf.get("status"));
		assertEquals("5", conf.get("passwordage"));
		assertEquals("10", conf.get("userage"));
		long expiry = Long.parseLong((String) conf.get("passwordexpirytime"));
		assertTrue(expiry >= before + 5 * DAY && expiry <= System.currentTimeMillis() + 5 * DAY);
		assertEquals(Map.of("username", "guest", "ownername", "NULL", "status", "enabled", "passwordage", "0",
				"userage", "0"), withoutTimes(p.getUserInfoForUserConf(p.setAllAttributes("guest", null, null, null, null))));
		// A null user yields no message.
		assertNull(p.setAllAttributes(null, "enabled", 1, 1, null));
	}

	static Hashtable withoutTimes(Hashtable t) {
		t.remove("passwordexpirytime");
		t.remove("userexpirytime");
		return t;
	}

	@Test
	void audit() {
		assertEquals(Map.of("filename", "audit.txt", "audittrail", "line 1\nline 2"),
				p.getAudit(p.saveToFile("audit.txt", "line 1\nline 2")));
		assertArrayEquals(new byte[0], p.clearAudit(null));

		Properties ann = props("username", "ann", "status", "Success", "operation", "Login", "audittime", "1000");
		Properties bob = props("username", "bob", "status", "Failure", "operation", "Login", "audittime", "2000");
		SecurityXMLParser client = new SecurityXMLParser();
		// getAuditTrails returns every record for null, and only that user's records for a name.
		client.updateAuditData(p.getAuditBytes(vec(ann, bob)));
		assertEquals(vec(ann, bob), client.getAuditTrails(null));
		assertEquals(vec(bob), client.getAuditTrails("bob"));

		Hashtable custom = new Hashtable(Map.of("Ops", new Hashtable(Map.of("Cam", vec("V1", "Ops Backup Scope")))));
		client.updateCustomAuthViews(p.getByteForCustomAuth(custom));
		// The "Ops Backup Scope" entry does not survive the round trip; only V1 remains.
		assertEquals(Map.of("Ops", Map.of("Cam", vec("V1"))), client.getAuthViewsForCustom());
	}

	@Test
	void readersTakeTheMessagesOutsideEnglish() {
		String language = System.getProperty("user.language");
		// Under German the message does not start with an XML declaration, yet the reader still
		// recovers it; the property is restored in finally.
		System.setProperty("user.language", "de");
		try {
			byte[] message = p.changePassword("guest", "neu", "alt");
			assertFalse(new String(message).startsWith("<?xml"));
			assertEquals(vec("guest", "neu", "alt"), p.getUserPasswordVector(message));
		} finally {
			System.setProperty("user.language", language);
		}
	}
}
