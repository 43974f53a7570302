/*
 * Copies the security tables into an XML document, builds it in memory, then writes it to
 * conf/securitydbData.xml under the owner's conf path. Each SECTIONS entry is run as a query, and
 * each result row becomes a DATA element whose attributes are named by the entry's trailing
 * strings. VIEW-PROPERTY rows are gathered instead into one DATA per view, with a PROPERTY child
 * for each row. The owner must have been initialised so that its relapi is set, and writes from
 * any instance in this JVM are serialised by one class lock.
 */
package com.adventnet.security.authorization;

import com.adventnet.nms.store.relational.RelationalUtil;
import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes the security tables to conf/securitydbData.xml under the security
 * conf path, in the layout SecurityXMLParser and SecurityConfReader read: the
 * root AUTHORIZATION-DATA, a section a table, a DATA element a row.
 */
public class AuthXmlWriter {
	/**
	 * Each entry holds the element name, then the query, then an attribute name for each selected
	 * column in order, so entry index col takes result column col - 1; in USER-GROUP, "groupname"
	 * at index 3 gets column 2, GROUPNAME. VIEW-PROPERTY uses its names differently: index 2 names
	 * the view attribute of DATA, and indexes 3 and 4 name the PROPERTY attributes.
	 */
	private static final String[][] SECTIONS = {
		{"USER-PASSWD", "select USERNAME, " + RelationalUtil.getAlias("PASSWORD") + ", OWNERNAME from UserPasswordTable", "username", "password", "ownername"},
		{"USER-GROUP", "select USERNAME, GROUPNAME, OWNERNAME from UserGroupTable", "username", "groupname", "ownername"},
		{"VIEW-GROUP", "select VIEWNAME, GROUPNAME, OWNERNAME from ViewsToGroupTable", "viewname", "groupname", "ownername"},
		{"VIEW-PROPERTY", "select VIEWNAME, PROPERTYNAME, PROPERTYVALUE from ViewPropertiesTable", "viewname", "propname", "propvalue"},
		{"VIEW-OPERATION", "select VIEWNAME, OPERATIONSNAME, OPERATIONSTYPE from ViewToOperationsTable", "viewname", "operationname", "operationtype"},
		{"OPERATION-TREE", "select PARENTOPERATION, CHILDOPERATION, LEAFNODE from OperationsTreeTable", "parent", "child", "leaf"},
		{"NAMED-AUTH", "select NAMEDVIEWNAME, AUTHORIZEDVIEWNAME from NamedViewToAuthorizedViewTable", "namedview", "authorizedview"},
		{"USER-CONF", "select USERNAME, OWNERNAME, STATUS, PASSWORDEXPIRYTIME, USEREXPIRYTIME, PASSWORDAGE, USERAGE, DESCRIPTIVENAME from UserConfTable", "username", "ownername", "status", "passwordexpirytime", "userexpirytime", "passwordage", "userage", "descriptivename"},
	};

	/**
	 * Read on every writer() call, so a conf path set after construction still applies.
	 */
	private final RelationalAuthObject owner;

	AuthXmlWriter(RelationalAuthObject owner) {
		this.owner = owner;
	}

	/**
	 * All queries finish before the file is opened, so a failing query throws while the existing
	 * file is still untouched.
	 */
	public void writer() throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("AUTHORIZATION-DATA");
		doc.appendChild(root);
		// Taken once, so every USER-CONF row in one write carries the same systime.
		String sysTime = String.valueOf(System.currentTimeMillis());
		for (int i = 0; i < SECTIONS.length; i++) {
			String[] section = SECTIONS[i];
			Element sectionNode = doc.createElement(section[0]);
			root.appendChild(sectionNode);
			boolean viewProperty = section[0].equals("VIEW-PROPERTY");
			// Maps a view name to its DATA element, only within this section; a view's rows need
			// not be adjacent, and DATA elements follow the order in which views first appear.
			Hashtable views = new Hashtable();
			PreparedStatement ps = owner.relapi.getPreparedStatement(section[1]);
			try {
				ResultSet rs = owner.relapi.executeQuery(ps);
				while (rs.next()) {
					Element data;
					if (viewProperty) {
						data = (Element) views.get(rs.getString(1));
						if (data == null) {
							data = doc.createElement("DATA");
							data.setAttribute(section[2], rs.getString(1));
							sectionNode.appendChild(data);
							views.put(rs.getString(1), data);
						}
						Element property = doc.createElement("PROPERTY");
						// A null column omits the attribute rather than writing an empty one.
						setAttribute(property, section[3], rs.getString(2));
						setAttribute(property, section[4], rs.getString(3));
						data.appendChild(property);
						continue;
					}
					data = doc.createElement("DATA");
					// For USER-PASSWD, col runs from 2 to 4, giving username from column 1,
					// password from column 2 and ownername from column 3.
					for (int col = 2; col < section.length; col++) {
						setAttribute(data, section[col], rs.getString(col - 1));
					}
					if (section[0].equals("USER-CONF")) {
						data.setAttribute("systime", sysTime);
					}
					sectionNode.appendChild(data);
				}
			} finally {
				// Closed in finally, so the statement is released even when the query or a row
				// throws.
				ps.close();
			}
		}
		String confPath = owner.securityConfPath != null ? owner.securityConfPath : PureUtils.rootDir;
		// FileOutputStream does not create folders, so the conf folder must already exist under
		// confPath.
		File file = new File(confPath, "conf" + File.separator + "securitydbData.xml");
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		// This namespaced key sets the indent width for the JDK's built-in transformer.
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		// The lock only spans this JVM; it keeps two writers from interleaving output in the same
		// file.
		synchronized (AuthXmlWriter.class) {
			try (OutputStream out = new FileOutputStream(file)) {
				out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n".getBytes("UTF-8"));
				transformer.transform(new DOMSource(doc), new StreamResult(out));
			}
		}
	}

	private static void setAttribute(Element element, String name, String value) {
		if (value != null) {
			element.setAttribute(name, value);
		}
	}
}
