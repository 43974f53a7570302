/*
 * Replaces the security tables with the contents of securitydbData.xml. The file is parsed into a
 * tree first, then all eight tables are emptied. Each row is then converted by its section name
 * into an AccessControlData with one insert flag set and passed to
 * RelationalAuthData.executetheStatements. Rows of an unknown section are skipped. A failure after
 * the deletes leaves only the rows inserted up to that point.
 */
package com.adventnet.security.authorization;

import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Loads conf/securitydbData.xml under the root into the security tables,
 * replacing what they held.
 */
public class SecurityConfReader {
	/**
	 * The same tables that AuthXmlWriter queries, so a file it writes can be loaded back here.
	 */
	private static final String[] TABLES = {"UserPasswordTable", "UserGroupTable", "ViewsToGroupTable",
		"ViewPropertiesTable", "ViewToOperationsTable", "OperationsTreeTable", "NamedViewToAuthorizedViewTable",
		"UserConfTable"};

	/**
	 * The file is read fully before any table is touched, so a missing or malformed file leaves
	 * the tables as they were.
	 */
	public void process(RelationalAPI relapi, String rootDir) throws AuthorizationException {
		XMLNode root;
		try (InputStream in = new FileInputStream(new File(rootDir, "conf" + File.separator + "securitydbData.xml"))) {
			root = new XMLDataReader(in).getRootNode();
		} catch (Exception e) {
			throw new AuthorizationException("Unable to read the security data: " + e.getMessage(), e);
		}

		RelationalAuthData authData = new RelationalAuthData();
		authData.init(relapi);
		try {
			for (int i = 0; i < TABLES.length; i++) {
				PreparedStatement ps = relapi.getPreparedStatement("delete from " + TABLES[i]);
				try {
					relapi.executeUpdate(ps);
				} finally {
					ps.close();
				}
			}
			// Rows are inserted in file order, section by section.
			for (Enumeration sections = root.getChildNodes().elements(); sections.hasMoreElements();) {
				XMLNode section = (XMLNode) sections.nextElement();
				for (Enumeration rows = section.getChildNodes().elements(); rows.hasMoreElements();) {
					XMLNode row = (XMLNode) rows.nextElement();
					AccessControlData data = toData(section.getNodeName(), row);
					if (data == null) {
						continue;
					}
					authData.executetheStatements(data);
					// Applied only to USER-CONF rows that carry the attribute, after the row has
					// gone through executetheStatements.
					String descriptiveName = (String) row.getAttributeList().get("descriptivename");
					if (data.insertIntoUserConf && descriptiveName != null) {
						authData.populateDescriptiveName(data.userName, descriptiveName);
					}
				}
			}
		} catch (AuthorizationException e) {
			// Rethrown as is so that its message is not wrapped a second time; other failures,
			// such as a bad number, are wrapped below.
			throw e;
		} catch (Exception e) {
			throw new AuthorizationException("Unable to load the security data: " + e.getMessage(), e);
		}
	}

	/**
	 * Returns null for an unknown section, and each known section sets exactly one insert flag.
	 */
	private static AccessControlData toData(String section, XMLNode row) {
		Hashtable attrs = row.getAttributeList();
		AccessControlData data = new AccessControlData();
		if (section.equals("USER-PASSWD")) {
			data.insertIntoUserPassword = true;
			data.userName = (String) attrs.get("username");
			data.password = (String) attrs.get("password");
			data.ownerName = (String) attrs.get("ownername");
		} else if (section.equals("USER-GROUP")) {
			data.insertIntoUserGroup = true;
			data.userName = (String) attrs.get("username");
			data.groupName = (String) attrs.get("groupname");
			data.ownerName = (String) attrs.get("ownername");
		} else if (section.equals("VIEW-GROUP")) {
			data.insertIntoViewGroup = true;
			data.authorizedViewName = (String) attrs.get("viewname");
			data.groupName = (String) attrs.get("groupname");
			data.ownerName = (String) attrs.get("ownername");
		} else if (section.equals("VIEW-PROPERTY")) {
			data.insertIntoViewProps = true;
			data.authorizedViewName = (String) attrs.get("viewname");
			data.authorizedViewProperties = new Properties();
			Vector props = row.getChildNodes();
			for (int i = 0; i < props.size(); i++) {
				Hashtable prop = ((XMLNode) props.elementAt(i)).getAttributeList();
				// Properties rejects null keys and values, so a PROPERTY without propname or
				// propvalue throws, and process wraps that as a load failure.
				data.authorizedViewProperties.setProperty((String) prop.get("propname"), (String) prop.get("propvalue"));
			}
		} else if (section.equals("VIEW-OPERATION")) {
			data.insertIntoViewOperTable = true;
			data.authorizedViewName = (String) attrs.get("viewname");
			data.operationName = (String) attrs.get("operationname");
			data.operationType = (int) number(attrs, "operationtype");
		} else if (section.equals("OPERATION-TREE")) {
			data.insertIntoOperTreeTable = true;
			data.parentOperationName = (String) attrs.get("parent");
			// A missing or empty parent hangs the operation under OPERTREE_ROOTNAME.
			if (data.parentOperationName == null || data.parentOperationName.length() == 0) {
				data.parentOperationName = RelationalAuthData.OPERTREE_ROOTNAME;
			}
			data.childOperationName = (String) attrs.get("child");
			data.isLeafNode = (int) number(attrs, "leaf");
		} else if (section.equals("NAMED-AUTH")) {
			data.insertIntoNamedAuthTable = true;
			data.namedViewName = (String) attrs.get("namedview");
			data.authorizedViewName = (String) attrs.get("authorizedview");
		} else if (section.equals("USER-CONF")) {
			data.insertIntoUserConf = true;
			data.userName = (String) attrs.get("username");
			data.ownerName = (String) attrs.get("ownername");
			data.status = (String) attrs.get("status");
			data.passwdExpiryTime = number(attrs, "passwordexpirytime");
			data.userExpiryTime = number(attrs, "userexpirytime");
			// The int cast keeps only the low 32 bits, so an age beyond int range wraps.
			data.passwdAge = (int) number(attrs, "passwordage");
			data.userAge = (int) number(attrs, "userage");
		} else {
			return null;
		}
		return data;
	}

	/**
	 * A missing or empty attribute gives 0, and " 12 " gives 12 after the trim; a value of only
	 * spaces trims to empty and throws NumberFormatException, as does any non-numeric text.
	 */
	private static long number(Hashtable attrs, String name) {
		String value = (String) attrs.get(name);
		return value == null || value.length() == 0 ? 0 : Long.parseLong(value.trim());
	}
}
