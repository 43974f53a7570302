/*
 * Reads, queries and builds XML that carries security data: users and passwords, groups, views,
 * view properties, operations, the operation tree, audit trails and custom view mappings. A full
 * document is loaded through parseFile, parseInputStream or createXmlDocument, which set the
 * shared root element. Query methods then find a top-level section through getAuthNode and scan
 * the attributes of its DATA records. Builder methods assemble small AUTHORIZATION-DATA fragments
 * in the shared xmlDoc and serialize them with returnBytesForClient or returnBytes, and the
 * getInfo_ and getData methods parse such fragments back into Vectors and Hashtables. Between
 * calls, audit records and custom-view mappings live in two fields, and operation-tree edges
 * gather in two cache elements until setOperTree clears them.
 */
package com.adventnet.security.common;

import com.adventnet.management.i18n.AdventNetResourceBundle;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLDataWriter;
import com.adventnet.nms.util.XMLNode;
import com.adventnet.security.authorization.AuthViewWithOperations;
import com.adventnet.security.AuthUtil;
import com.adventnet.security.authentication.PasswordEncryptionException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/**
 * Holds one loaded security tree plus scratch documents, so an instance is meant to be loaded once
 * and then queried or asked to build fragments. The query methods need root to be set first. Most
 * builder methods replace xmlDoc and most parsing methods replace xmlData, so results from one
 * call should be used before the next call on the same instance.
 */
public class SecurityXMLParser {

    /**
     * Document element of the loaded security data. parseInputStream and createXmlDocument set it;
     * createXmlDocumentForReturn edits its children in place instead. getAuthNode reads it, so
     * every query that goes through getAuthNode sees null sections while it is unset.
     */
    private Node root = null;
    /**
     * Tag names of the top-level sections under the AUTHORIZATION-DATA root. getAuthNode matches
     * them against root's element children by exact, case-sensitive name, so a renamed section is
     * simply not found.
     */
    private static String OPERATION_TREE = "OPERATION-TREE";
    private static String VIEW_PROPERTY = "VIEW-PROPERTY";
    private static String VIEW_GROUP = "VIEW-GROUP";
    private static String USER_GROUP = "USER-GROUP";
    private static String USER_PASSWORD = "USER-PASSWD";
    private static String VIEW_OPERATIONS = "VIEW-OPERATION";
    /**
     * Auth is the root tag of every fragment built here. Data is the tag of each record. Prop is
     * the tag of the property elements nested inside a view's DATA record under VIEW-PROPERTY, the
     * layout read by getAllProperties and getProperty.
     */
    private static String Auth = "AUTHORIZATION-DATA";
    private static String Prop = "PROPERTY";
    private static String Data = "DATA";
    private static String USER_CONF = "USER-CONF";
    private static String NAMED_AUTH = "NAMED-AUTH";

    String fileName = null;
    /**
     * The document parsed most recently. Each getInfo_ or getData parse replaces it.
     * addOperTreeToCache uses it as the factory for new cache elements, and the constructor's
     * OPERATION-TREE element starts out in its first empty document.
     */
    Document xmlData = null;
    /**
     * Collects the DATA edges added through addOper. The constructor creates it, setOperTree
     * clears it, and addOper creates it again when needed. getOperTreeFromCache copies its
     * children into the loaded tree.
     */
    Element rootNodeOper = null;
    /**
     * Collects the edges passed to deleteOper, kept apart from the add cache. It starts as null
     * and is created on the first deleteOper call; setOperTree clears it again.
     */
    Element deleteCacheNode = null;
    DocumentBuilderFactory docBuilderfactorys = null;
    /**
     * Shared builder used by the fragment builders to start a fresh xmlDoc through newDocument.
     */
    DocumentBuilder docBuilder = null;
    /**
     * Scratch document for the fragment being built. Each builder first replaces it with a new
     * empty document, so elements from one call never mix into the next fragment.
     */
    Document xmlDoc = null;

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds in a day. The product is computed in int, and
     * it fits because it is below 2,147,483,647. The field is long, so toDays and calcLong divide
     * and multiply in long arithmetic.
     */
    private static long DAY_IN_MILLI_SECONDS = 24 * 60 * 60 * 1000;

    /**
     * Audit records, one Properties per entry. setAuditDetails sets this list from outside and
     * updateAuditData rebuilds it; getAuditTrails filters it.
     */
    private Vector audit = new Vector();
    /**
     * Maps each group to a Hashtable from custom view name to a Vector of authorized view names.
     * updateCustomAuthViews builds it and getAuthViewsForCustom prunes and returns it.
     */
    private Hashtable customAuth = new Hashtable();

    /**
     * Prepares the shared builder and an empty document whose OPERATION-TREE element starts the
     * add cache. Any failure is swallowed, which leaves docBuilder, xmlData and rootNodeOper null,
     * and later builder calls then fail at their first use of docBuilder.
     */
    public SecurityXMLParser() {
        try {
            docBuilderfactorys = DocumentBuilderFactory.newInstance();
            docBuilder = docBuilderfactorys.newDocumentBuilder();
            xmlData = docBuilder.newDocument();
            rootNodeOper = xmlData.createElement(OPERATION_TREE);
        } catch (Exception e) {
        }
    }

    /**
     * Command-line entry that parses the named file and prints a localized message if parsing
     * throws. With no argument, usage() exits the JVM before args[0] is read.
     */
    public static void main(String[] args) {
        Node node = null;
        if (args.length == 0) usage();
        String fileName = args[0];
        SecurityXMLParser parser = new SecurityXMLParser();
        try {
            parser.parseFile(fileName);
        } catch (Exception e) {
            System.err.println(AdventNetResourceBundle.getInstance().getString("Exception in parsing file...."));
        }
    }

    /**
     * Prints the localized usage line and ends the JVM with status 1.
     */
    static void usage() {
        System.out.println(AdventNetResourceBundle.getInstance().getString("usage : java XMLParse fileName"));
        System.exit(1);
    }

    /**
     * Opens the file through openFile and parses it into root. In JavaWebStart mode openFile reads
     * a class-path resource with the file's base name instead. Parse exceptions reach the caller
     * after the finally block. A failure while closing, including closing a stream that was never
     * opened, is only printed.
     */
    public void parseFile(String fileName) throws Exception {
        InputStream is = null;

        try {
            is = openFile(new File(fileName));
            // root changes only after this call has parsed the whole stream, so a failed parse
            // leaves the earlier tree in place.
            parseInputStream(is);
        } finally {
            try {
                is.close();
            } catch (Exception ex) {
                System.err.println(AdventNetResourceBundle.getInstance().getString("SecurityXMLParser : Exception in parsing file ") + ex);
            }
        }
    }

    public void parseInputStream(InputStream is) throws Exception {
        Document doc = null;
        try {
            DocumentBuilderFactory dbf = newParserFactory();
            DocumentBuilder db = dbf.newDocumentBuilder();
            doc = db.parse(new InputSource(is));
            // root is assigned only after parse returns, so when parsing throws, root keeps its
            // previous tree.
            root = doc.getDocumentElement();
        } catch (SAXParseException err) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("Error occured while parsing the uri ");
            buffer.append(err.getSystemId());
            buffer.append(", at line " + err.getLineNumber());
            buffer.append("\n   " + err.getMessage());
            System.err.println(AdventNetResourceBundle.getInstance().getString(buffer.toString()));
            throw err;
        } catch (Exception ex) {
            System.err.println(AdventNetResourceBundle.getInstance().getString("SecurityXMLParser : Exception in parseFile ") + ex);
            throw ex;
        }
    }

    /**
     * Merges a returned fragment into the loaded tree. It parses xmlDocument into xmlData, then
     * for a listed operationCode replaces every top-level section of root whose tag equals one of
     * the fragment's first child nodes with a deep import of that child. The code group decides
     * whether two or three children are compared, and other codes leave root unchanged. root must
     * already be loaded. Errors are printed and swallowed, so callers see no exception despite the
     * throws clause.
     */
    public void createXmlDocumentForReturn(byte[] xmlDocument, int operationCode) throws Exception {
        try {
            // Decodes with the platform default charset. This matches the String.getBytes()
            // encoding that returnBytesForClient uses when producing such fragments.
            String bufferDoc = new String(xmlDocument);
            StringReader sr = new StringReader(bufferDoc);
            DocumentBuilderFactory factory = newParserFactory();
            // Validation and namespace awareness are switched off on top of the entity
            // restrictions that newParserFactory already set.
            factory.setValidating(false);
            factory.setNamespaceAware(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = null;
            Node newNode = null;
            xmlData = builder.parse(new org.xml.sax.InputSource(sr));
            // Children are taken by position, text nodes included. item(0), item(1) and item(2)
            // must therefore be the fragment's sections with no whitespace text between them,
            // which holds for fragments serialized without indentation.
            NodeList newChild = xmlData.getDocumentElement().getChildNodes();
            NodeList userGroupNode = root.getChildNodes();
            int len = userGroupNode.getLength();
            // This group replaces at most two sections. When the fragment has no second child, the
            // checks below skip the second comparison, so a single-section fragment is accepted
            // here.
            if ((operationCode == 55) || (operationCode == 39) || (operationCode == 43) || (operationCode == 45) || (operationCode == 46) || (operationCode == 44) || (operationCode == 51) || (operationCode == 52) || (operationCode == 24) || (operationCode == 25) || (operationCode == 26) || (operationCode == 73)) {
                for (int i = 0; i < len; i++) {
                    if (userGroupNode.item(i).getNodeType() == Node.ELEMENT_NODE) {
                        // replaceChild puts the imported node at the same position. The live
                        // NodeList keeps its length, so len and the index i stay valid while the
                        // loop continues.
                        if (userGroupNode.item(i).getNodeName().equals(newChild.item(0).getNodeName())) {
                            newNode = root.getOwnerDocument().importNode(newChild.item(0), true);
                            root.replaceChild(newNode, userGroupNode.item(i));
                        }
                        // Ends this pass early when the fragment has no second child, so only
                        // item(0) is compared.
                        if (newChild.item(1) == null)
                            continue;
                        else if (newChild.item(1).getNodeName() == null)
                            continue;
                        if (userGroupNode.item(i).getNodeName().equals(newChild.item(1).getNodeName())) {
                            newNode = root.getOwnerDocument().importNode(newChild.item(1), true);
                            root.replaceChild(newNode, userGroupNode.item(i));
                        }
                    }
                }
            } else if ((operationCode == 62) || (operationCode == 48) || (operationCode == 49) || (operationCode == 50)) {
                // This group reads item(1) without a check. A fragment with a single child makes
                // the comparison throw, and the catch below prints it after any first-section
                // replacement has already been made.
                for (int i = 0; i < len; i++) {
                    if (userGroupNode.item(i).getNodeType() == Node.ELEMENT_NODE) {
                        if (userGroupNode.item(i).getNodeName().equals(newChild.item(0).getNodeName())) {
                            newNode = root.getOwnerDocument().importNode(newChild.item(0), true);
                            root.replaceChild(newNode, userGroupNode.item(i));
                        }
                        if (userGroupNode.item(i).getNodeName().equals(newChild.item(1).getNodeName())) {
                            newNode = root.getOwnerDocument().importNode(newChild.item(1), true);
                            root.replaceChild(newNode, userGroupNode.item(i));
                        }
                    }
                }
            } else if ((operationCode == 76) || (operationCode == 64) || (operationCode == 47) || (operationCode == 66) || (operationCode == 68))
                for (int i = 0; i < len; i++) {
                    // Three sections are compared here. For example, a fragment whose children are
                    // VIEW-GROUP, VIEW-PROPERTY and VIEW-OPERATION replaces those three sections
                    // of root, whatever order they have under root.
                    if (userGroupNode.item(i).getNodeType() == Node.ELEMENT_NODE) {
                        if (userGroupNode.item(i).getNodeName().equals(newChild.item(0).getNodeName())) {
                            newNode = root.getOwnerDocument().importNode(newChild.item(0), true);
                            root.replaceChild(newNode, userGroupNode.item(i));
                        }
                        if (userGroupNode.item(i).getNodeName().equals(newChild.item(1).getNodeName())) {
                            newNode = root.getOwnerDocument().importNode(newChild.item(1), true);
                            root.replaceChild(newNode, userGroupNode.item(i));
                        }
                        if (userGroupNode.item(i).getNodeName().equals(newChild.item(2).getNodeName())) {
                            newNode = root.getOwnerDocument().importNode(newChild.item(2), true);
                            root.replaceChild(newNode, userGroupNode.item(i));
                        }
                    }
                }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.err.println(AdventNetResourceBundle.getInstance().getString("SecurityXMLParser : Exception in createXmlDocumentForReturn ") + ex);
        }
    }

    /**
     * Loads a whole security document from bytes: it parses them, makes the document element the
     * new root, then rebuilds customAuth from the NAMED-AUTH, VIEW-GROUP and USER-GROUP sections.
     * Failures are printed and swallowed. root stays unchanged when parsing fails, but it is
     * already replaced if only updateCustomAuthViews throws.
     */
    public void createXmlDocument(byte[] xmlDocument) throws Exception {
        try {
            String bufferDoc = new String(xmlDocument);
            StringReader sr = new StringReader(bufferDoc);
            DocumentBuilderFactory factory = newParserFactory();
            factory.setValidating(false);
            factory.setNamespaceAware(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = null;
	    xmlData = builder.parse(new org.xml.sax.InputSource(sr));
            root = xmlData.getDocumentElement();
            // Runs after root is set because updateCustomAuthViews reads sections through
            // getAuthNode. It returns early when NAMED-AUTH is absent, leaving customAuth as it
            // was.
            updateCustomAuthViews();
        } catch (Exception ex) {
            ex.printStackTrace();
            System.err.println(AdventNetResourceBundle.getInstance().getString("SecurityXMLParser : Exception in createXmlDocument ") + ex);
        }
    }

    public Node getRootNode() {
        return root;
    }

    /**
     * Serializes the whole loaded tree with default transformer settings, so the XML declaration
     * is kept and no encoding is forced. The text is then encoded with the platform charset.
     * Returns null when the transform throws.
     */
    public byte[] getBytes() {
        byte[] bytes = null;
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            DOMSource source = new DOMSource(root);
            StringWriter sw = new StringWriter();
            transformer.transform(source, new StreamResult(sw));
            bytes = sw.toString().getBytes();
            return bytes;
        } catch (Exception ex) {
            System.err.println(AdventNetResourceBundle.getInstance().getString("SecurityXMLParser : Exception in getBytes ") + ex);
        }
        return bytes;
    }

    /**
     * Returns the live OPERATION-TREE element of the loaded tree, not a copy, so appending to it,
     * as getOperTreeFromCache does, edits root directly.
     */
    public Node getOperationsTree() {
        if (root == null)
            return null;
        Node node = getAuthNode(OPERATION_TREE);
        return node;
    }

    /**
     * Builds one AuthViewWithOperations per user-defined view. It first creates them from
     * VIEW-PROPERTY records, then attaches operations from VIEW-OPERATION, then appends views that
     * appear only in VIEW-OPERATION along with their operations. Views whose names start with
     * 'default ' or end with ' View' are left out at every step. Property-backed views come first
     * in document order, followed by the operation-only views in Hashtable order. The
     * VIEW-OPERATION section must exist.
     */
    public Vector getViews() {
        Vector views = new Vector();
        Vector allViews = new Vector();
        Hashtable htable = new Hashtable();
        Node node = getAuthNode(VIEW_PROPERTY);
        if (node == null)
            return views;
        NodeList children = node.getChildNodes();
        for (int i = 0; i < (children.getLength()); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                NamedNodeMap nodeMap = child.getAttributes();
                int length = nodeMap.getLength();
                AuthViewWithOperations authWithOper = new AuthViewWithOperations();
                // Every VIEW-PROPERTY record must carry a viewname attribute, otherwise
                // getNamedItem returns null and the dereference throws.
                String viewname = nodeMap.getNamedItem("viewname").getNodeValue();
                // Skips generated views. A name such as 'default admin View' starts with 'default
                // ' and one such as 'Network View' ends with ' View', and either test alone
                // excludes the name.
                if (!(viewname.startsWith("default ")) && !(viewname.endsWith(" View"))) {
                    allViews.add(viewname);
                    authWithOper.setAuthorizedViewName(viewname);
                    // getProperty reads the nested PROPERTY children of this DATA record, not its
                    // own attributes.
                    authWithOper.setViewProperties(getProperty(child));
                    views.addElement(authWithOper);
                }
            }
        }
        Node possibleNode = getAuthNode(VIEW_OPERATIONS);
        // possibleNode is dereferenced without a null check, so a tree lacking VIEW-OPERATION
        // throws here.
        NodeList operChild = possibleNode.getChildNodes();
        for (int i = 0; i < (operChild.getLength()); i++) {
            Node child = operChild.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                NamedNodeMap nodeMap = child.getAttributes();
                int length = nodeMap.getLength();
                // Compares against every view collected so far, so a view name listed twice in
                // VIEW-PROPERTY gets the operation on both of its objects.
                for (int j = 0; j < (views.size()); j++) {
                    AuthViewWithOperations authWithOper = (AuthViewWithOperations) (views.elementAt(j));
                    if ((authWithOper.getAuthorizedViewName()).equals((nodeMap.getNamedItem("viewname").getNodeValue())))
                        authWithOper.addOperation(nodeMap.getNamedItem("operationname").getNodeValue(),
                                                  nodeMap.getNamedItem("operationtype").getNodeValue());
                }
                String viewname = nodeMap.getNamedItem("viewname").getNodeValue();
                // The Hashtable gathers each operation-only view name once, however many operation
                // records name it. The stored value is never read.
                if (!(allViews.contains(viewname)) && !(viewname.startsWith("default ")) && !(viewname.endsWith(" View")))
                    htable.put(viewname, "8");
            }
        }
        Vector alone = new Vector();
        Enumeration keys = htable.keys();
        while (keys.hasMoreElements()) {
            AuthViewWithOperations authWithOper = new AuthViewWithOperations();
            authWithOper.setAuthorizedViewName((String) keys.nextElement());
            alone.add(authWithOper);
            views.add(authWithOper);
        }
        // A second pass over the same records that only checks indices from allViews.size()
        // onward. Both vectors grew together in the first loop, so those indices are exactly the
        // operation-only views appended above.
        NodeList operationsChild = possibleNode.getChildNodes();
        for (int i = 0; i < (operationsChild.getLength()); i++) {
            Node child = operationsChild.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                NamedNodeMap nodeMap = child.getAttributes();
                int length = nodeMap.getLength();
                for (int j = (allViews.size()); j < (views.size()); j++) {
                    AuthViewWithOperations authWithOper = (AuthViewWithOperations) (views.elementAt(j));
                    if ((authWithOper.getAuthorizedViewName()).equals(nodeMap.getNamedItem("viewname").getNodeValue()))
                        authWithOper.addOperation(nodeMap.getNamedItem("operationname").getNodeValue(),
                                                  nodeMap.getNamedItem("operationtype").getNodeValue());
                }

            }
        }
        return views;
    }

    /**
     * True when USER-GROUP holds a record pairing userName with groupName. Both names are compared
     * exactly and case-sensitively through getUserForGroup and Vector.contains.
     */
    public boolean isUserNamePresent(String userName, String groupName) {
        boolean validUser = false;
        Vector users = new Vector();
        users = getUserForGroup(groupName);

        if (users.contains(userName))
            validUser = true;
        return validUser;
    }

    /**
     * Compares the given password with the password attribute of the first USER-PASSWD record
     * whose username matches, by plain string equality. The caller must pass the value in the form
     * it is stored; createUser stores AuthUtil's one-way encrypted text. Returns false when the
     * section or the user is absent.
     */
    public boolean isAuthenticated(String userName, String password) {
        Node node = getAuthNode(USER_PASSWORD);
        if (node == null)
            return false;
        NodeList children = node.getChildNodes();
        String uName = null, pWord = null;
        for (int i = 0; i < (children.getLength()); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                NamedNodeMap nodeMap = child.getAttributes();
                // Every record must carry username. The first matching record decides the result,
                // and later records with the same name are never looked at.
                String uname = nodeMap.getNamedItem("username").getNodeValue();
                if (uname.equals(userName))
                    return nodeMap.getNamedItem("password").getNodeValue().equals(password);
            }
        }
        return false;
    }

    /**
     * Returns a flat Vector of alternating entries, each group name from VIEW-GROUP followed by a
     * Vector of its user-defined views. Groups named 'default … Group' are skipped. Views starting
     * with 'default ' or ending in ' View' are not listed, though their group still appears.
     * Example: records (ops, Alarm), (ops, default x View), (admin, Map View) give [ops, [Alarm],
     * admin, []].
     */
    public Vector getAllGroups() {
        Vector groups = new Vector();
        Node node = getAuthNode(VIEW_GROUP);
        if (node == null)
            return groups;
        NodeList children = node.getChildNodes();

        int pos = 0;
        int endPos = children.getLength();

        for (int i = pos; i < endPos; i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                NamedNodeMap nodeMap = child.getAttributes();
                int length = nodeMap.getLength();
                // Both groupname and viewname must be present on every VIEW-GROUP record; either
                // one missing throws a NullPointerException.
                String groupname = nodeMap.getNamedItem("groupname").getNodeValue();
                String viewname = nodeMap.getNamedItem("viewname").getNodeValue();

                // contains also compares against the nested Vectors, but a String never equals a
                // Vector, so only group names can match.
                if (!(groups.contains(groupname)))
                    if ((groupname.startsWith("default ")) && (groupname.endsWith(" Group")))
                        continue;
                    else {
                        // The name is added before the view test, so a group whose first view is
                        // generated still appears, with an empty list.
                        groups.addElement(groupname);
                        Vector view = new Vector();
                        if ((viewname.startsWith("default ")) || (viewname.endsWith(" View"))) {
                            groups.addElement(view);
                            continue;
                        }
                        view.addElement(viewname);
                        groups.addElement(view);
                    }
                else {
                    // A group's view list sits directly after its name, at index g + 1, which is
                    // the invariant of this alternating layout.
                    int g = groups.indexOf(groupname);
                    if ((viewname.startsWith("default ")) || (viewname.endsWith(" View")))
                        continue;
                    ((Vector) (groups.elementAt(g + 1))).addElement(viewname);
                }
            }
        }
        return groups;
    }

    /**
     * Builds a fragment with one VIEW-PROPERTY section and one DATA record per table entry, each
     * tagged with viewName, the property name and value, and groupName. Records follow the
     * Properties hash order, and an empty table yields an empty section. getInfo_AddScope reads
     * the groupname attribute back into its fourth result element.
     */
    public byte[] createScope(String viewName, Properties table, String groupName) {
        xmlDoc = docBuilder.newDocument();
        Node child = null;
        Element auth = xmlDoc.createElement(Auth);
        Element view = null,
        group;
        Element propNode = xmlDoc.createElement(VIEW_PROPERTY);
        auth.appendChild(propNode);
        for (Enumeration enum1 = table.keys(); enum1.hasMoreElements(); ) {
            String name = (String) enum1.nextElement();
            String value = (String) table.get(name);
            child = xmlDoc.createElement(Data);
            propNode.appendChild(child);
            ((Element) child).setAttribute("viewname", viewName);
            ((Element) child).setAttribute("propertyname", name);
            ((Element) child).setAttribute("propertyvalue", value);
            ((Element) child).setAttribute("groupname", groupName);
        }
        // Serialized without an XML declaration; receivers add one through appendHeader before
        // parsing.
        return returnBytesForClient(auth);
    }

    /**
     * Builds a scope fragment for one operation. A synthetic view named '<group> <operation>
     * Scope' is linked to the group in VIEW-GROUP, granted the operation with type '1' in
     * VIEW-OPERATION, and given one VIEW-PROPERTY record per table entry. For group 'ops' and
     * operation 'Delete' the view is 'ops Delete Scope'. getAllAuthorizedView and updateCustomAuth
     * recognise such views by the ' Scope' suffix.
     */
    public byte[] createScope(String groupName, String operationName, Properties table) {
        String scopeGroup = groupName;
        xmlDoc = docBuilder.newDocument();
        Node child = null;
        Element auth = xmlDoc.createElement(Auth);
        // The null check runs after xmlDoc has been reset, so even a rejected call discards the
        // previous scratch document.
        if (groupName == null || table == null)
            return null;
        Element view = null;
        Element group = null;
        Element oper = null;
        Element prop = null;
        Element groupNode = xmlDoc.createElement(VIEW_GROUP);
        Element operNode = xmlDoc.createElement(VIEW_OPERATIONS);
        Element propNode = xmlDoc.createElement(VIEW_PROPERTY);
        // Sections are appended in the order VIEW-OPERATION, VIEW-GROUP, VIEW-PROPERTY, which is
        // the child order a receiver reading by position sees.
        auth.appendChild(operNode);
        auth.appendChild(groupNode);
        auth.appendChild(propNode);
        child = xmlDoc.createElement(Data);
        groupNode.appendChild(child);
        ((Element) child).setAttribute("groupname", groupName);
        ((Element) child).setAttribute("viewname", groupName + " " + operationName + " Scope");
        Node child1 = xmlDoc.createElement(Data);
        operNode.appendChild(child1);
        ((Element) child1).setAttribute("viewname", groupName + " " + operationName + " Scope");
        ((Element) child1).setAttribute("operationname", operationName);
        ((Element) child1).setAttribute("operationtype", "1");
        for (Enumeration enum1 = table.keys(); enum1.hasMoreElements(); ) {
            String name = (String) enum1.nextElement();
            String value = (String) table.get(name);
            child = xmlDoc.createElement(Data);
            propNode.appendChild(child);
            ((Element) child).setAttribute("viewname", groupName + " " + operationName + " Scope");
            ((Element) child).setAttribute("propertyname", name);
            ((Element) child).setAttribute("propertyvalue", value);
        }
        return returnBytesForClient(auth);
    }

    /**
     * Parses a scope fragment such as createScope builds and returns the four-element Vector from
     * xmlClientAddScope. appendHeader may first prefix an XML declaration naming the platform
     * encoding. Returns null when parsing throws, after printing the error.
     */
    public Vector getInfo_AddScope(byte[] xmlDocument) {
        xmlDoc = docBuilder.newDocument();
        Vector retVal = null;
        ByteArrayInputStream xmlInStr = null;
        try {
            xmlInStr = new ByteArrayInputStream(appendHeader(xmlDocument));
            xmlData = newParserFactory().newDocumentBuilder().parse(xmlInStr);
            Element data = xmlData.getDocumentElement();
            Node rootNode = data;
            retVal = xmlClientAddScope(rootNode);
        } catch (Exception ex) {
            ex.printStackTrace();
            System.err.println(AdventNetResourceBundle.getInstance().getString("SecurityXMLParser : Exception in getInfo_AddScope ") + ex);
        } finally {
            try {
                xmlInStr.close();
            } catch (Exception e) {}
        }
        return retVal;
    }

    /**
     * Stores the caller's Vector itself, not a copy. getAuditTrails later casts every element to
     * Properties, so each element must be one.
     */
    public void setAuditDetails(Vector auditDetails) {
        audit = auditDetails;
    }

    /**
     * With a null userName, returns every record. Otherwise returns the records in which any
     * property value, not only the username entry, equals userName. A record is added once per
     * matching value, so {username=admin, operation=admin} appears twice in the result.
     */
    public Vector getAuditTrails(String userName) {
        Vector userDetails = new Vector();
        int number = audit.size();
        if (userName == null) {
            for (int i = 0; i < number; i++) {
                Properties properties = (Properties) audit.elementAt(i);
                userDetails.addElement(properties);
            }
            return userDetails;
        }
        for (int i = 0; i < number; i++) {
            Properties properties = (Properties) audit.elementAt(i);
            Enumeration enum1 = properties.elements();

            while (enum1.hasMoreElements()) {
                String value = enum1.nextElement().toString();
                if (userName.equals(value))
                    userDetails.addElement(properties);
            }
        }
        return userDetails;
    }

    /**
     * Walks the fragment's top-level sections. From VIEW-GROUP it keeps the groupname of the last
     * record. From VIEW-PROPERTY it gathers every propertyname and propertyvalue pair into one
     * Properties stored under the last record's viewname. From VIEW-OPERATION it keeps the last
     * record's operationname. Records are read by position with no node-type check, so the
     * sections may hold only element children; otherwise the exception is printed and an empty
     * Vector comes back.
     */
    private Vector xmlClientAddScope(Node root) {
        Vector retVal = new Vector();
        String groupName = new String();
        String operationName = new String();
        Vector operations = new Vector();
        Hashtable views = new Hashtable();
        Properties property = new Properties();
        Properties vGroupProperty = new Properties();
        try {
            if (root.hasChildNodes()) {
                NodeList operationNodes = root.getChildNodes();
                for (int i = 0; i < (operationNodes.getLength()); i++) {
                    Node operationNode = operationNodes.item(i);
                    if (operationNode.getNodeName() == VIEW_GROUP) {
                        if (operationNode.hasChildNodes()) {
                            NodeList children = operationNode.getChildNodes();
                            int length = children.getLength();
                            for (int j = 0; j < length; j++) {
                                Node child = children.item(j);
                                NamedNodeMap nodeMap = child.getAttributes();
                                groupName = nodeMap.getNamedItem("groupname").getNodeValue();
                            }
                        }
                    } else if (operationNode.getNodeName() == VIEW_PROPERTY) {
                        if (operationNode.hasChildNodes()) {
                            NodeList children = operationNode.getChildNodes();
                            int length = children.getLength();
                            String viewName = new String();
                            for (int j = 0; j < length; j++) {
                                Node child = children.item(j);
                                NamedNodeMap nodeMap = child.getAttributes();
                                viewName = nodeMap.getNamedItem("viewname").getNodeValue();
                                String propName = nodeMap.getNamedItem("propertyname").getNodeValue();
                                String propValue = nodeMap.getNamedItem("propertyvalue").getNodeValue();
                                String vName = null;
                                try {
                                    // groupname is optional on property records. createScope with
                                    // a view and a group writes it, while the operation variant of
                                    // createScope does not, and the exception for a missing
                                    // attribute is ignored.
                                    vName = nodeMap.getNamedItem("groupname").getNodeValue();
                                } catch (Exception ex) {}
                                if (vName != null)
                                    vGroupProperty.put("groupname", vName);
                                // A single Properties object gathers pairs from every record and
                                // every VIEW-PROPERTY section, so properties of different views
                                // merge under whichever viewname was read last.
                                property.put(propName, propValue);
                            }
                            views.put(viewName, property);
                        }
                    } else if (operationNode.getNodeName() == VIEW_OPERATIONS) {
                        if (operationNode.hasChildNodes()) {
                            NodeList children = operationNode.getChildNodes();
                            int length = children.getLength();
                            for (int j = 0; j < length; j++) {
                                Node child = children.item(j);
                                NamedNodeMap nodeMap = child.getAttributes();
                                operationName = nodeMap.getNamedItem("operationname").getNodeValue();
                            }
                            // Adds one name per VIEW-OPERATION section, the final record's, so a
                            // section with several records contributes only its last operation.
                            operations.addElement(operationName);
                        }
                    }
                }
                // The caller unpacks this fixed order by index: 0 is the group name, 1 the
                // operation names, 2 the view-to-properties map, and 3 the groupname properties.
                retVal.addElement(groupName);
                retVal.addElement(operations);
                retVal.addElement(views);
                retVal.addElement(vGroupProperty);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.err.println(AdventNetResourceBundle.getInstance().getString("SecurityXMLParser : Exception in  ClientAddInfo ") + ex);
        }
        return retVal;
    }

    /**
     * Builds a fragment for the group's own view 'default <group> View'. With an empty
     * addOperations and a null deleteOperations, or with both tables null, only the VIEW-GROUP
     * link is written. With a non-empty addOperations and a null deleteOperations, a
     * VIEW-OPERATION record per entry is added as well. Any other combination, including a
     * non-null deleteOperations or a null groupName, yields an empty AUTHORIZATION-DATA element.
     */
    public byte[] addOrModifyOperationsForGroup(String groupName, Hashtable addOperations, Hashtable deleteOperations) {
        xmlDoc = docBuilder.newDocument();
        Node child = null;
        Element auth = xmlDoc.createElement(Auth);
        if ((groupName != null) && (deleteOperations == null) && (addOperations != null) && (addOperations.size() == 0)) {
            Element view = null;
            Element group = null;
            Element oper = null;
            Element prop = null;
            Element groupNode = xmlDoc.createElement(VIEW_GROUP);
            auth.appendChild(groupNode);
            child = xmlDoc.createElement(Data);
            groupNode.appendChild(child);
            ((Element) child).setAttribute("groupname", groupName);
            ((Element) child).setAttribute("viewname", "default " + groupName + " View");
        } else if ((groupName != null) && (deleteOperations == null) && (addOperations != null) && (addOperations.size() != 0)) {
            Element view = null;
            Element group = null;
            Element oper = null;
            Element prop = null;
            Element groupNode = xmlDoc.createElement(VIEW_GROUP);
            Element operNode = xmlDoc.createElement(VIEW_OPERATIONS);
            auth.appendChild(operNode);
            auth.appendChild(groupNode);
            child = xmlDoc.createElement(Data);
            groupNode.appendChild(child);
            ((Element) child).setAttribute("groupname", groupName);
            ((Element) child).setAttribute("viewname", "default " + groupName + " View");

            // Each entry maps an operation name to its type string, and the type is written
            // unchanged as operationtype. The Hashtable enumeration order sets the record order.
            Enumeration enum1 = addOperations.keys();
            while (enum1.hasMoreElements()) {
                String operationName = (String) enum1.nextElement();
                String operationType = (String) addOperations.get(operationName);
                child = xmlDoc.createElement(Data);
                operNode.appendChild(child);
                ((Element) child).setAttribute("viewname", "default " + groupName + " View");
                ((Element) child).setAttribute("operationname", operationName);
                ((Element) child).setAttribute("operationtype", operationType);
            }
        } else if ((groupName != null) && (addOperations == null) && (deleteOperations == null)) {
            Element node = xmlDoc.createElement(Data);
            Node dataNode = xmlDoc.createElement(VIEW_GROUP);
            auth.appendChild(dataNode);
            dataNode.appendChild(node);
            node.setAttribute("groupname", groupName);
            node.setAttribute("viewname", "default " + groupName + " View");
        }
        return returnBytesForClient(auth);
    }

    /**
     * Returns alternating group names and Vectors of member user names from USER-GROUP, with
     * 'default … Group' entries removed. It then appends every group from getAllGroups that has no
     * members, paired with an empty Vector. Example: records (u1, ops), (u2, ops), (u1, default u1
     * Group) plus a VIEW-GROUP group 'admin' give [ops, [u1, u2], admin, []].
     */
    public Vector getAllGroupsFromUserGroupTable() {
        Vector groups = new Vector();
        String userName = null;
        String groupName = null;
        Node node = getAuthNode(USER_GROUP);
        if (node == null)
            return groups;
        NodeList children = node.getChildNodes();

        int pos = 0;
        int endPos = children.getLength();

        for (int i = pos; i < endPos; i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                NamedNodeMap nodeMap = child.getAttributes();
                int length = nodeMap.getLength();
                userName = nodeMap.getNamedItem("username").getNodeValue();
                groupName = nodeMap.getNamedItem("groupname").getNodeValue();

                if (!(groups.contains(groupName))) {
                    groups.addElement(groupName);
                    Vector user = new Vector();
                    user.addElement(userName);
                    groups.addElement(user);
                } else {
                    // The member list of a group sits at g + 1, directly after its name.
                    int g = groups.indexOf(groupName);
                    ((Vector) (groups.elementAt(g + 1))).addElement(userName);
                }
            }
        }

        // Steps by two over the name positions. After a name and its list are removed, i moves
        // back by two, so the +2 step lands on the entry that slid into position i.
        for (int i = 0; i < (groups.size()); i = i + 2) {
            String gName = (String) groups.elementAt(i);
            if ((gName.startsWith("default ")) && (gName.endsWith(" Group"))) {
                groups.remove(i);
                groups.remove(i);
                i = i - 2;
            }
        }
        Vector allGroups = getAllGroups();
        int j = 0;
        // j advances by two on each pass (j++, j++), visiting only the group names in
        // getAllGroups' alternating layout. A group already present keeps its member list.
        for (int k = allGroups.size(); j < k; j++, j++) {
            if (!(groups.contains(allGroups.elementAt(j)))) {
                groups.addElement(allGroups.elementAt(j));
                groups.addElement(new Vector());
            }
        }

        return groups;
    }

    /**
     * Finds the user's non-default groups and then every view linked to them in VIEW-GROUP, so
     * views reached only through the user's own default group are not included. A view shared by
     * two of the groups appears twice.
     */
    public Vector getViewsForUser(String userName) {
        Vector groups = getGroupsForUser(userName);
        return getViewsForGroups(groups);
    }

    /**
     * Builds a fragment describing one view for one group: a VIEW-GROUP link, one VIEW-PROPERTY
     * record per property and one VIEW-OPERATION record per operation, appended in that order.
     * Returns null when any argument is null. Empty tables give empty sections.
     */
    public byte[] addOrModifyScope(String groupName, String viewName, Hashtable operations,
                                   Properties properties) {

        Node root = null;
        Element view = null;
        Element group = null;
        Element oper = null;
        Element prop = null;
        if (groupName == null || viewName == null || operations == null
            || properties == null)
            return null;
        else {
            xmlDoc = docBuilder.newDocument();
            Element rootAuth = xmlDoc.createElement(Auth);
            Element groupNode = xmlDoc.createElement(VIEW_GROUP);
            group = xmlDoc.createElement(Data);
            group.setAttribute("viewname", viewName);
            group.setAttribute("groupname", groupName);
            groupNode.appendChild(group);
            Element propNode = xmlDoc.createElement(VIEW_PROPERTY);
            for (Enumeration propEnum = properties.keys(); propEnum.hasMoreElements(); ) {
                String propertyName = (String) propEnum.nextElement();
                prop = xmlDoc.createElement(Data);
                prop.setAttribute("viewname", viewName);
                prop.setAttribute("propertyname", propertyName);
                // The value is cast to String, so every property value must be a String rather
                // than some other object stored in the Properties.
                prop.setAttribute("propertyvalue",
                                              (String) (properties.get(propertyName)));
                propNode.appendChild(prop);
            }
            Element operNode = xmlDoc.createElement(VIEW_OPERATIONS);
            for (Enumeration operEnum = operations.keys(); operEnum.hasMoreElements(); ) {
                String operationName = (String) operEnum.nextElement();
                oper = xmlDoc.createElement(Data);
                oper.setAttribute("viewname", viewName);
                oper.setAttribute("operationname", operationName);
                oper.setAttribute("operationtype",
                                              (String) (operations.get(operationName)));
                operNode.appendChild(oper);
            }
            rootAuth.appendChild(groupNode);
            rootAuth.appendChild(propNode);
            rootAuth.appendChild(operNode);
            return returnBytesForClient(rootAuth);
        }
    }


    /**
     * Parses a fragment, after appendHeader, into the flat map from xmlClientAddOperForScope.
     * Returns null when parsing throws.
     */
    public Hashtable getInfo_AddOperForScope(byte[] xmlDocument) {
        xmlDoc = docBuilder.newDocument();
        Hashtable retVal = null;
        ByteArrayInputStream xmlInStr = null;
        try {
            xmlInStr = new ByteArrayInputStream(appendHeader(xmlDocument));
            xmlData = newParserFactory().newDocumentBuilder().parse(xmlInStr);
            Element data = xmlData.getDocumentElement();
            Node rootNode = data;
            retVal = xmlClientAddOperForScope(rootNode);
        } catch (Exception ex) {
            ex.printStackTrace();
            System.err.println(AdventNetResourceBundle.getInstance().getString("SecurityXMLParser : Exception in getInfo_AddOperForScope ") + ex);
        }

        return retVal;
    }

    /**
     * Flattens a fragment into one Hashtable. 'viewname' and 'groupname' come from the last
     * VIEW-GROUP record, 'propTable' maps propertyname to propertyvalue, and 'operTable' maps
     * operationname to operationtype. A key is absent when its section is absent or has no
     * children. A record missing an attribute throws; the exception is printed and the map is
     * returned as filled so far.
     */
    private Hashtable xmlClientAddOperForScope(Node root) {
        Hashtable retVal = new Hashtable();
        Hashtable operations = new Hashtable();
        Hashtable views = new Hashtable();
        try {
            if (root.hasChildNodes()) {
                NodeList operationNodes = root.getChildNodes();
                for (int i = 0; i < (operationNodes.getLength()); i++) {
                    Node operationNode = operationNodes.item(i);
                    if (operationNode.getNodeName() == VIEW_GROUP) {
                        if (operationNode.hasChildNodes()) {
                            NodeList children = operationNode.getChildNodes();
                            int length = children.getLength();
                            for (int j = 0; j < length; j++) {
                                Node child = children.item(j);
                                NamedNodeMap nodeMap = child.getAttributes();
                                retVal.put("viewname", nodeMap.getNamedItem("viewname").getNodeValue());
                                retVal.put("groupname", nodeMap.getNamedItem("groupname").getNodeValue());
                            }
                        }
                    } else if (operationNode.getNodeName() == VIEW_PROPERTY) {
                        if (operationNode.hasChildNodes()) {
                            NodeList children = operationNode.getChildNodes();
                            int length = children.getLength();
                            for (int j = 0; j < length; j++) {
                                Node child = children.item(j);
                                NamedNodeMap nodeMap = child.getAttributes();
                                views.put(nodeMap.getNamedItem("propertyname").getNodeValue(), nodeMap.getNamedItem("propertyvalue").getNodeValue());
                            }
                            retVal.put("propTable", views);
                        }
                    } else if (operationNode.getNodeName() == VIEW_OPERATIONS) {
                        if (operationNode.hasChildNodes()) {
                            NodeList children = operationNode.getChildNodes();
                            int length = children.getLength();
                            for (int j = 0; j < length; j++) {
                                Node child = children.item(j);
                                NamedNodeMap nodeMap = child.getAttributes();
                                operations.put(nodeMap.getNamedItem("operationname").getNodeValue(), nodeMap.getNamedItem("operationtype").getNodeValue());
                            }
                            retVal.put("operTable", operations);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.err.println(AdventNetResourceBundle.getInstance().getString("SecurityXMLParser : Exception in  ClientAddInfo ") + ex);
        }
        return retVal;
    }

    /**
     * Parses an addUsers fragment and returns the map built by xmlClientAddUsersInfo. It returns
     * null when parsing or the map build throws.
     */
    public Hashtable getDataForAddUsers(byte[] xmlDocument) {
        xmlDoc = docBuilder.newDocument();
        Hashtable retVal = null;
        ByteArrayInputStream xmlInStr = null;
        try {
            xmlInStr = new ByteArrayInputStream(appendHeader(xmlDocument));
            xmlData = newParserFactory().newDocumentBuilder().parse(xmlInStr);
            Element data = xmlData.getDocumentElement();
            Node rootNode = data;
            retVal = xmlClientAddUsersInfo(rootNode);
        } catch (Exception ex) {
            ex.printStackTrace();
            System.err.println(AdventNetResourceBundle.getInstance().getString("SecurityXMLParser : Exception in getUserAddInfo ") + ex);
        }
        return retVal;
    }

    /**
     * Maps the group name of the last USER-GROUP record to a Vector of every username listed,
     * which is the shape addUsers writes. For a group sent with no users, addUsers writes one
     * empty name, so the result is {group=[""]}.
     */
    private Hashtable xmlClientAddUsersInfo(Node root) {
        Hashtable retVal = new Hashtable();
        String groupName = null;
        Vector users = new Vector();
        try {
            if (root.hasChildNodes()) {
                NodeList operationNodes = root.getChildNodes();
                for (int i = 0; i < (operationNodes.getLength()); i++) {
                    Node operationNode = operationNodes.item(i);
                    if (operationNode.getNodeName() == USER_GROUP) {
                        if (operationNode.hasChildNodes()) {
                            NodeList children = operationNode.getChildNodes();
                            int length = children.getLength();
                            for (int j = 0; j < length; j++) {
                                Node child = children.item(j);
                                NamedNodeMap nodeMap = child.getAttributes();
                                users.addElement(nodeMap.getNamedItem("username").getNodeValue());
                                groupName = nodeMap.getNamedItem("groupname").getNodeValue();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.err.println(AdventNetResourceBundle.getInstance().getString("SecurityXMLParser : Exception in  ClientAddInfo ") + ex);
        }
        // This put sits outside the try block. When no record was read, groupName is still null,
        // Hashtable rejects the null key, and getDataForAddUsers prints the exception and returns
        // null.
        retVal.put(groupName, users);
        return retVal;
    }

    /**
     * Parses an addOrModifyOperationsForGroup fragment into the map from
     * xmlClientDataForAddOperGroupInfo. Returns null when parsing throws.
     */
    public Hashtable getDataForAddOperGroup(byte[] xmlDocument) {
        xmlDoc = docBuilder.newDocument();
        Hashtable retVal = null;
        ByteArrayInputStream xmlInStr = null;
        try {
            xmlInStr = new ByteArrayInputStream(appendHeader(xmlDocument));
            xmlData = newParserFactory().newDocumentBuilder().parse(xmlInStr);
            Element data = xmlData.getDocumentElement();
            Node rootNode = data;
            retVal = xmlClientDataForAddOperGroupInfo(rootNode);
        } catch (Exception ex) {
            ex.printStackTrace();
            System.err.println(AdventNetResourceBundle.getInstance().getString("SecurityXMLParser : Exception in getUserAddInfo ") + ex);
        }
        return retVal;
    }

    /**
     * Returns 'groupname' and 'viewname' from the last VIEW-GROUP record and 'operations', a map
     * from operationname to operationtype. An 'operations' key appears only when VIEW-OPERATION
     * has children.
     */
    private Hashtable xmlClientDataForAddOperGroupInfo(Node root) {
        Hashtable operations = new Hashtable();
        Hashtable retVal = new Hashtable();
        try {
            if (root.hasChildNodes()) {
                NodeList operationNodes = root.getChildNodes();

                for (int i = 0; i < (operationNodes.getLength()); i++) {
                    Node operationNode = operationNodes.item(i);
                    if (operationNode.getNodeName() == VIEW_GROUP) {
                        if (operationNode.hasChildNodes()) {
                            NodeList children = operationNode.getChildNodes();
                            int length = children.getLength();
                            for (int j = 0; j < length; j++) {
                                Node child = children.item(j);
                                NamedNodeMap nodeMap = child.getAttributes();
                                retVal.put("groupname", nodeMap.getNamedItem("groupname").getNodeValue());
                                retVal.put("viewname", nodeMap.getNamedItem("viewname").getNodeValue());
                            }
                        }
                    } else if (operationNode.getNodeName() == VIEW_OPERATIONS) {
                        if (operationNode.hasChildNodes()) {
                            NodeList children = operationNode.getChildNodes();
                            int length = children.getLength();
                            for (int j = 0; j < length; j++) {
                                Node child = children.item(j);
                                NamedNodeMap nodeMap = child.getAttributes();
                                operations.put(nodeMap.getNamedItem("operationname").getNodeValue(),
                                               nodeMap.getNamedItem("operationtype").getNodeValue());
                            }
                            retVal.put("operations", operations);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.err.println(AdventNetResourceBundle.getInstance().getString("SecurityXMLParser : Exception in  ClientAddInfo ") + ex);
        }
        return retVal;
    }

    /**
     * Collects the properties of every VIEW-PROPERTY record whose viewname matches, reading
     * propname and propvalue from the nested PROPERTY children. This is the layout
     * addOrModifyOrDeleteViewPropWithOper writes. When several records share the view name, later
     * values replace earlier ones for the same key. Returns an empty Properties when the section
     * or the view is absent.
     */
    public Properties getAllProperties(String viewName) {
        Properties properties = new Properties();
        Node node = getAuthNode(VIEW_PROPERTY);
        if (node == null)
            return properties;
        NodeList children = node.getChildNodes();
        int length = children.getLength();
        for (int i = 0; i < length; i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                NamedNodeMap nodeMap = child.getAttributes();
                if ((nodeMap.getNamedItem("viewname").getNodeValue()).equals(viewName)) {
                    NodeList propertyChildren = child.getChildNodes();
                    int length1 = propertyChildren.getLength();
                    for (int j = 0; j < length1; j++) {
                        Node property = propertyChildren.item(j);
                        if (property.getNodeType() == Node.ELEMENT_NODE) {
                            NamedNodeMap propertyMap = property.getAttributes();
                            properties.put(propertyMap.getNamedItem("propname").getNodeValue(),
                                           propertyMap.getNamedItem("propvalue").getNodeValue());
                        }
                    }
                }
            }
        }
        return properties;
    }


    /**
     * Lists the usernames of every USER-GROUP record for the exact group name, in document order,
     * keeping duplicates.
     */
    public Vector getUserForGroup(String groupName) {
        Vector users = new Vector();
        Node node = getAuthNode(USER_GROUP);
        if (node == null)
            return users;
        NodeList children = node.getChildNodes();
        for (int i = 0; i < (children.getLength()); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                NamedNodeMap nodeMap = child.getAttributes();
                String gname = nodeMap.getNamedItem("groupname").getNodeValue();
                if (gname.equals(groupName)) {
                    String uName = nodeMap.getNamedItem("username").getNodeValue();

                    users.addElement(uName);
                }
            }
        }
        return users;
    }

    /**
     * Builds a USER-GROUP fragment with one DATA record per user, each with ownername 'NULL'. An
     * empty users Vector gets an empty-string entry appended, which changes the caller's Vector,
     * so the fragment still names the group. Returns null when either argument is null.
     */
    public byte[] addUsers(String groupName, Vector users) {
        xmlDoc = docBuilder.newDocument();
        Node child = null;
        Element auth = xmlDoc.createElement(Auth);
        Element userGroup = xmlDoc.createElement(USER_GROUP);
        if (groupName == null || users == null)
            return null;
        if (users.size() == 0)
            users.addElement("");
        for (int i = 0; i < (users.size()); i++) {
            child = xmlDoc.createElement("DATA");
                ((Element) child).setAttribute("username",
                                      (String) (users.elementAt(i)));
                ((Element) child).setAttribute("groupname", groupName);
                ((Element) child).setAttribute("ownername", "NULL");
            userGroup.appendChild(child);
        }
        auth.appendChild(userGroup);
        return returnBytesForClient(auth);
    }


    /**
     * Lists the groups linked to the exact view name in VIEW-GROUP, default groups included, in
     * document order.
     */
    public Vector getGroupsForView(String viewName) {
        Vector groups = new Vector();
        Node node = getAuthNode(VIEW_GROUP);
        if (node == null)
            return groups;
        NodeList children = node.getChildNodes();
        for (int i = 0, length = children.getLength(); i < length; i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                NamedNodeMap nodeMap = child.getAttributes();
                String vname = nodeMap.getNamedItem("viewname").getNodeValue();
                if (vname.equals(viewName)) {
                    String groupName = nodeMap.getNamedItem("groupname").getNodeValue();
                    groups.addElement(groupName);
                }
            }
        }
        return groups;
    }

    /**
     * Lists a user's groups from USER-GROUP, skipping names that both start with 'default ' and
     * end with ' Group', such as 'default admin Group'.
     */
    public Vector getGroupsForUser(String userName) {
        Vector groups = new Vector();
        Node node = getAuthNode(USER_GROUP);
        if (node == null)
            return groups;
        NodeList children = node.getChildNodes();
        for (int i = 0, length = children.getLength(); i < length; i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                NamedNodeMap nodeMap = child.getAttributes();
                String name = nodeMap.getNamedItem("username").getNodeValue();
                if (name.equals(userName)) {
                    String groupName = nodeMap.getNamedItem("groupname").getNodeValue();
                    if ((groupName.startsWith("default ")) && (groupName.endsWith(" Group")))
                        continue;
                    groups.addElement(groupName);
                }
            }
        }
        return groups;
    }

    /**
     * Lists the views of every VIEW-GROUP record whose group is in the given Vector, in document
     * order. A view shared by two listed groups appears twice.
     */
    public Vector getViewsForGroups(Vector groups) {
        Vector views = new Vector();
        Node node = getAuthNode(VIEW_GROUP);
        if (node == null)
            return views;
        NodeList children = node.getChildNodes();
        for (int i = 0, length = children.getLength(); i < length; i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                NamedNodeMap nodeMap = child.getAttributes();
                String groupName = nodeMap.getNamedItem("groupname").getNodeValue();
                if (groups.contains(groupName)) {
                    String viewName = nodeMap.getNamedItem("viewname").getNodeValue();
                    views.addElement(viewName);
                }
            }
        }
        return views;
    }

    /**
     * Lists the views that have a VIEW-OPERATION record for the operation, whatever its
     * operationtype. A view appears once per matching record.
     */
    public Vector getViewsForOperation(String operationName) {
        Vector views = new Vector();
        Node node = getAuthNode(VIEW_OPERATIONS);
        if (node == null)
            return views;
        NodeList children = node.getChildNodes();
        for (int i = 0; i < (children.getLength()); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                NamedNodeMap nodeMap = child.getAttributes();
                String vname = nodeMap.getNamedItem("viewname").getNodeValue();
                String oName = nodeMap.getNamedItem("operationname").getNodeValue();
                if (oName.equals(operationName))
                    views.add(vname);
            }
        }
        return views;
    }

    /**
     * Returns operationname mapped to operationtype for the view's VIEW-OPERATION records. Entries
     * of type '1' are held aside and copied over the others, so when one name has a '1' record and
     * a record of another type, '1' is kept.
     */
    public Hashtable getOperationsForViews(String viewName) {
        Hashtable operations = new Hashtable();
        Hashtable negOperations = new Hashtable();
        Node node = getAuthNode(VIEW_OPERATIONS);
        if (node == null)
            return operations;
        NodeList children = node.getChildNodes();
        for (int i = 0; i < (children.getLength()); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                NamedNodeMap nodeMap = child.getAttributes();
                if ((nodeMap.getNamedItem("viewname").getNodeValue()).equals(viewName)) {
                    String type = nodeMap.getNamedItem("operationtype").getNodeValue();
                    String name = nodeMap.getNamedItem("operationname").getNodeValue();
                    if (type.equals("1"))
                        negOperations.put(name, type);
                    else
                        operations.put(name, type);
                }
                // Copying the '1' entries again after every element record keeps them on top of
                // any later record with the same name but another type.
                Enumeration keys = negOperations.keys();
                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    String value = (String) negOperations.get(key);
                    operations.put(key, value);
                }
            }
        }
        return operations;
    }

    /**
     * Applies the same merge as getOperationsForViews to the user's own view 'default <user>
     * View'. Operations granted through the user's other groups are not included.
     */
    public Hashtable getOperationsForUser(String userName) {
        Hashtable operations = new Hashtable();
        Hashtable negOperations = new Hashtable();
        Node node = getAuthNode(VIEW_OPERATIONS);
        if (node == null)
            return operations;
        NodeList children = node.getChildNodes();
        String viewName = "default " + userName + " View";
        for (int i = 0; i < (children.getLength()); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                NamedNodeMap nodeMap = child.getAttributes();
                if ((nodeMap.getNamedItem("viewname").getNodeValue()).equals(viewName)) {
                    String type = nodeMap.getNamedItem("operationtype").getNodeValue();
                    String name = nodeMap.getNamedItem("operationname").getNodeValue();
                    if (type.equals("1"))
                        negOperations.put(name, type);
                    else
                        operations.put(name, type);
                }
                Enumeration keys = negOperations.keys();
                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    String value = (String) negOperations.get(key);
                    operations.put(key, value);
                }
            }
        }
        return operations;
    }

    /**
     * Returns alternating user names and Vectors of that user's groups from USER-GROUP, leaving
     * out the user's own 'default <user> Group'. Example: records (u1, ops), (u1, default u1
     * Group), (u2, admin) give [u1, [ops], u2, [admin]].
     */
    public Vector getAllUsers() {
        Vector users = new Vector();
        Node node = getAuthNode(USER_GROUP);
        if (node == null)
            return users;
        NodeList children = node.getChildNodes();
        for (int i = 0; i < (children.getLength()); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                NamedNodeMap nodeMap = child.getAttributes();
                String userName = nodeMap.getNamedItem("username").getNodeValue();
                String groupName = nodeMap.getNamedItem("groupname").getNodeValue();
                if (!(users.contains(userName))) {
                    users.addElement(userName);
                    Vector group = new Vector();
                    if (!(groupName.equals("default " + userName + " Group")))
                        group.addElement(groupName);
                    users.addElement(group);
                } else {
                    // A user's group list sits at u + 1, directly after the name.
                    int u = users.indexOf(userName);
                    if (!(groupName.equals("default " + userName + " Group")))
                        ((Vector) (users.elementAt(u + 1))).addElement(groupName);
                }
            }
        }
        return users;
    }

    /**
     * Adds a user directly to the XML file read by XMLDataReader. It writes a USER-PASSWD record
     * with the one-way encrypted password, a USER-GROUP record for groupname, and a USER-CONF
     * record marked enabled with zero ages and expiry times, each with ownername 'NULL'. Returns
     * false without reaching XMLDataWriter when the name already exists in USER-PASSWD or
     * encryption throws. Otherwise it passes the tree and the same file name to XMLDataWriter and
     * returns true.
     */
    public boolean createUser(String userName, String password, String groupname, String fileName) {
        boolean begin = false;
        String uName = "username";
        String pass = "password";
        String onwer = "ownername";
        String grpName = "groupname";
        Vector chidNodes = null;
        XMLNode auth = null;
        XMLDataWriter w = null;
        XMLDataReader r = new XMLDataReader(fileName, false);
        XMLNode root = null;
        Hashtable group = null;
        XMLNode data = null;
        chidNodes = null;
        if (userName != null && password != null && groupname != null) {
            root = r.getRootNode();
            Vector id = root.getChildNodes();
            int len = id.size();

            // check whether the userName is already there
            for (int i = 0; i < len; i++) {
                // Scans every top-level section, but only USER-PASSWD records are compared, and
                // each of them must carry username.
                auth = (XMLNode) id.elementAt(i);
                if (auth.getNodeName().equals(USER_PASSWORD)) {
                    Vector ch = auth.getChildNodes();
                    int l = ch.size();
                    for (int j = 0; j < l; j++) {
                        data = (XMLNode) ch.elementAt(j);
                        Hashtable atr = data.getAttributeList();
                        String uname = (String) atr.get(uName);
                        if (uname.equals(userName))
                            return begin;
                    }
                }
            }

            // Three records are prepared: data for USER-GROUP, data1 for USER-PASSWD and data2 for
            // USER-CONF.
            data = new XMLNode();
            data.setNodeName(Data);
            data.setNodeType(Node.ELEMENT_NODE);
            auth = null;
            chidNodes = null;
            Hashtable pass1 = new Hashtable();
            Hashtable group1 = new Hashtable();

            XMLNode data1 = new XMLNode();
            data1.setNodeName(Data);
            data1.setNodeType(Node.ELEMENT_NODE);

            XMLNode data2 = new XMLNode();
            data2.setNodeName(Data);
            data2.setNodeType(Node.ELEMENT_NODE);

            Hashtable statusConf = new Hashtable();
            chidNodes = root.getChildNodes();
            len = chidNodes.size();
            // A record is attached only when its section exists, so a file without USER-CONF gets
            // no status record while the other two are still added.
            for (int l = 0; l < len; l++) {
                auth = (XMLNode) chidNodes.elementAt(l);
                if (auth.getNodeName().equals(USER_PASSWORD)) {
                    auth.addChildNode(data1);
                    pass1.put(uName, userName);
                    try {
                        pass1.put(pass, AuthUtil.getOneWayEncryptedText(password));
                    } catch (PasswordEncryptionException e) {
                        // Returning here skips XMLDataWriter for this call, although data1 is
                        // already attached to the in-memory tree.
                        return begin;
                    }
                    pass1.put(onwer, "NULL");
                    data1.setAttributeList(pass1);
                }

                if (auth.getNodeName().equals(USER_GROUP)) {
                    auth.addChildNode(data);
                    group1.put(uName, userName);
                    group1.put(grpName, groupname);
                    group1.put(onwer, "NULL");
                    data.setAttributeList(group1);
                }
                if (auth.getNodeName().equals(USER_CONF)) {
                    auth.addChildNode(data2);
                    statusConf.put(uName, userName);
                    statusConf.put("ownername", "NULL");
                    statusConf.put("status", "enabled");
                    // Zero expiry values are returned unchanged by toDays, so getAllAttributes
                    // reports them as '0'.
                    statusConf.put("passwordexpirytime", "0");
                    statusConf.put("userexpirytime", "0");
                    statusConf.put("passwordage", "0");
                    statusConf.put("userage", "0");
                    data2.setAttributeList(statusConf);
                }

            }
        }
        // Hands the edited tree and the file name to XMLDataWriter. The constructed writer is not
        // kept.
        w = new XMLDataWriter(fileName, root);

        return true;
    }

    /**
     * Adds a USER-GROUP record pairing the user with groupname in the file, unless that exact pair
     * already exists, in which case it returns false before XMLDataWriter is reached. Whether the
     * user exists in USER-PASSWD is not checked. Returns true after handing the tree to the
     * writer.
     */
    public boolean assignUserToGroup(String userName, String groupname, String fileName) {
        boolean begin = false;
        String uName = "username";
        String grpName = "groupname";
        String onwer = "ownername";
        Vector chidNodes = null;
        XMLNode auth = null;
        XMLDataWriter w = null;
        XMLDataReader r = new XMLDataReader(fileName, false);
        XMLNode root = null;
        Hashtable group = null;
        XMLNode data = null;
        chidNodes = null;

        if (userName != null && groupname != null) {
            root = r.getRootNode();
            chidNodes = root.getChildNodes();
            int len = chidNodes.size();

            for (int i = 0; i < len; i++) {
                auth = (XMLNode) chidNodes.elementAt(i);
                if (auth.getNodeName().equals(USER_GROUP)) {

                    Vector ch = auth.getChildNodes();
                    int l = ch.size();
                    for (int j = 0; j < l; j++) {
                        data = (XMLNode) ch.elementAt(j);
                        Hashtable atr = data.getAttributeList();
                        String uname = (String) atr.get(uName);
                        String gname = (String) atr.get(grpName);

                        // Both username and groupname must be present on every existing USER-GROUP
                        // record, since both are compared with equals on the attribute values.
                        if (uname.equals(userName) && gname.equals(groupname))
                            return begin;

                    }
                }
            }
            data = new XMLNode();
            data.setNodeName(Data);
            data.setNodeType(Node.ELEMENT_NODE);
            auth = null;
            chidNodes = null;
            group = new Hashtable();
            chidNodes = root.getChildNodes();
            len = chidNodes.size();

            for (int l = 0; l < len; l++) {
                auth = (XMLNode) chidNodes.elementAt(l);

                if (auth.getNodeName().equals(USER_GROUP)) {
                    auth.addChildNode(data);
                    group.put(uName, userName);
                    group.put(grpName, groupname);
                    group.put(onwer, "NULL");
                    data.setAttributeList(group);
                }
            }
        }
        w = new XMLDataWriter(fileName, root);

        return true;
    }

    /**
     * Builds the fragment that adds or changes a user. It writes a USER-PASSWD record with the
     * given password, or '' when it is null, and a USER-GROUP record per group. Operations for the
     * user's default view go under ADD_VIEW_OPERATIONS, and deletions go under VIEW-OPERATION. An
     * empty operations table is treated as null. When groups or userName is null, rootAuth stays
     * null and is passed to returnBytesForClient as it is.
     */
    public byte[] addOrModifyUser (String userName, String password, Vector groups, Hashtable operations,
    Hashtable deleteOperations, String oldGroup) {

        Node root = null;
        Element view = null;
        Element group = null;
        Element oper = null;
        Element prop = null;
        if(operations != null){
            if(operations.size()== 0){
            operations = null;

            }
        }
        xmlDoc = docBuilder.newDocument();
        Element rootAuth = null;
        // Holds the records for deleteOperations. It is appended to rootAuth only in the deletion
        // loop below.
        Element operNodeAdd = xmlDoc.createElement(VIEW_OPERATIONS);
        if (!(groups == null || userName == null)){
            rootAuth = xmlDoc.createElement(Auth);
            Element groupsNode = null;
            Element operNode = null;
            Element groupNode = xmlDoc.createElement(USER_GROUP);
            Element userNode = xmlDoc.createElement(USER_PASSWORD);
            rootAuth.appendChild(userNode);
            rootAuth.appendChild(groupNode);
            group = xmlDoc.createElement(Data);
            userNode.appendChild(group);
            group.setAttribute("username", userName);
            if(password == null)
                group.setAttribute("password", "");
            else
                group.setAttribute("password", password);

            // Puts 'default <user> Group' first when groups is empty, deletions are requested, or
            // no operations are given. groups is copied first, so the caller's Vector keeps its
            // contents. When operations are present, the default group is added further down, and
            // only if it is not there yet.
            if((groups.size()== 0) || (deleteOperations != null) || operations == null){

            groups = new Vector(groups);
            groups.insertElementAt("default "+userName+" Group", 0);
            }
            for (int i = 0; i < groups.size(); i++) {
                group = xmlDoc.createElement(Data);
                groupNode.appendChild(group);
                group.setAttribute("username", userName);
                group.setAttribute("groupname", (String) (groups.elementAt(i)));
            }
            if(operations != null){
                Element operAddOptionNode = xmlDoc.createElement("ADD_VIEW_OPERATIONS");


                Element viewGroupNodeAddOption = xmlDoc.createElement(VIEW_GROUP);
                rootAuth.appendChild(viewGroupNodeAddOption);

                Vector groupsVector = new Vector();
                rootAuth.appendChild(operAddOptionNode);
                Element viewGroup = xmlDoc.createElement(Data);

                // Gathers the group names of every USER-GROUP record in the loaded tree, for all
                // users, to find out whether the user's default group already exists.
                String xpath = USER_GROUP;
                Node operAddNode = getAuthNode(xpath);
                if(operAddNode !=null){
                NodeList node = operAddNode.getChildNodes();
                NamedNodeMap viewNode2 = null;
                
                    node.getLength();
                    for(int i =0; i < node.getLength();i++){

                        Node nodeAdd = node.item(i);
                        // Text nodes between records have no attributes and are skipped here.
                        if(nodeAdd.getAttributes() !=  null){

                         NamedNodeMap viewNodeadd = nodeAdd.getAttributes();
                         String groupNameAdd = viewNodeadd.getNamedItem("groupname").getNodeValue();
                         groupsVector.add(groupNameAdd);
                        }
                    }
                }
                // Adds the default group record only when neither the loaded tree nor the
                // requested groups contain it, so the record is not written twice.
                if(!(groupsVector.contains("default "+userName+" Group") || groups.contains("default "+userName+" Group"))){

                    group = xmlDoc.createElement(Data);
                    groupNode.appendChild(group);
                    group.setAttribute("username", userName);
                    group.setAttribute("groupname", "default "+userName+ " Group");
                }
                // Whenever operations are present, the VIEW-GROUP link from 'default <user> Group'
                // to 'default <user> View' is written, even if the loaded tree already has it.
                viewGroupNodeAddOption.appendChild(viewGroup);
                viewGroup.setAttribute("groupname", "default "+userName+ " Group");

                viewGroup.setAttribute("viewname", "default "+userName+ " View");

                // Each operation is recorded against the default view under the
                // ADD_VIEW_OPERATIONS tag, which xmlClientAddUserOperInfo and getOperations
                // recognise.
                for (Enumeration operEnum = operations.keys(); operEnum.hasMoreElements();) {
                String operationName = (String) operEnum.nextElement();
                String operType = (String) operations.get(operationName);
                oper = xmlDoc.createElement(Data);
                oper.setAttribute("viewname", "default "+userName+ " View");
                oper.setAttribute("operationname", operationName);
                oper.setAttribute("operationtype",operType);
                operAddOptionNode.appendChild(oper);
                }
            }
        }
        // For each operation to delete, writes one VIEW-OPERATION record per view of the requested
        // groups, found in the loaded tree through getViewsForGroups. The default group was
        // inserted above for this case, so its view is included when VIEW-GROUP links it.
        if (deleteOperations != null && rootAuth != null) {
            for (Enumeration operEnum = deleteOperations.keys(); operEnum.hasMoreElements();) {
                String operationName = (String) operEnum.nextElement();
                String operType = (String) deleteOperations.get(operationName);
                Vector views = getViewsForGroups(groups);
                int number = views.size();
                for (int i = 0; i < number; i++) {
                    oper = xmlDoc.createElement(Data);
                    oper.setAttribute("viewname",
                                                  (String) (views.elementAt(i)));
                    oper.setAttribute("operationname", operationName);
                    oper.setAttribute("operationtype",
                                                  operType);
                    operNodeAdd.appendChild(oper);
                }
                // Appending a node that is already a child only moves it to the end, so the
                // section appears once however many operations are deleted.
                rootAuth.appendChild(operNodeAdd);
            }
        }
        return returnBytesForClient(rootAuth);
    }
    /**
     * Serializes through transform and keeps the XML declaration, which names the platform default
     * encoding. getBytes() encodes with that same charset, so the declaration matches the bytes.
     */
    public byte[] returnBytes(Node root) {

        byte[] bytes = null;
        StreamResult result = null;
        return transform(root).getBytes();
    }

    /**
     * Serializes and drops a leading XML declaration by cutting just after the first '?>', so the
     * receiver can add its own through appendHeader. For '<?xml version="1.0"
     * encoding="UTF-8"?><A/>' it returns the bytes of '<A/>'. Text without a declaration is
     * returned whole.
     */
    public byte[] returnBytesForClient(Node root) {

        byte[] bytes = null;
        String xml = transform(root);
        return xml.substring(xml.startsWith("<?xml") ? xml.indexOf("?>") + 2 : 0).getBytes();
    }

    /**
     * Returns the bytes unchanged when the user.language property is 'en'. Otherwise it prefixes a
     * declaration naming the platform default encoding, found through sun.io.ByteToCharConverter
     * or, if that call throws, the file.encoding property, with ISO-8859-1 as the last choice. The
     * bytes are decoded and encoded again with the platform charset, so the declared name matches
     * them.
     */
    public byte[] appendHeader(byte[] b) {
        if (System.getProperty("user.language").equals("en")) return b;
        ByteArrayInputStream bais;
        String encoding = null;
        try {
            encoding = sun.io.ByteToCharConverter.getDefault().getCharacterEncoding();
        } catch (Throwable t) {
            encoding = System.getProperty("file.encoding");
        }
        if (encoding == null) encoding = "ISO-8859-1";
        String xmlVersion = "<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>";
        // For encoding Cp1252 and bytes '<A/>' this yields '<?xml version="1.0"
        // encoding="Cp1252"?><A/>'.
        return (xmlVersion + new String(b)).getBytes();
    }

    /**
     * Serializes a node with the identity transformer, asking for the xml output method and the
     * platform default encoding, looked up as in appendHeader but without the ISO-8859-1 fallback.
     * On any failure it returns the node's toString() text instead of throwing.
     */
    String transform(Node node) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            DOMSource domSource = new DOMSource(node);
            StringWriter strWriter = new StringWriter();
            StreamResult result = new StreamResult(strWriter);
            Properties props = new Properties();
            try {
                props.put(OutputKeys.ENCODING, sun.io.ByteToCharConverter.getDefault().getCharacterEncoding());
            } catch (Throwable t) {
                props.put(OutputKeys.ENCODING, System.getProperty("file.encoding"));
            }
            props.put(OutputKeys.METHOD, "xml");
            transformer.setOutputProperties(props);
            transformer.transform(domSource, result);
            return strWriter.toString();
        } catch (Exception ex) {
            return node.toString();
        }
    }
    /**
     * Expects a Vector of Properties and writes one DATA element per record under AUDIT, copying
     * every key as an attribute. The XML declaration is kept through returnBytes.
     * updateAuditVector reads the result back but keeps only the username, status, operation and
     * audittime attributes.
     */
    public byte[] getAuditBytes(Object object) {
        Vector aTrails = (Vector) object;
        Node node = null;
        xmlDoc = docBuilder.newDocument();
        Element rootNode = xmlDoc.createElement(Auth);
        Element auditTrails = xmlDoc.createElement("AUDIT");
        rootNode.appendChild(auditTrails);
        int number = aTrails.size();
        for (int i = 0; i < number; i++) {
            Properties prop = (Properties) aTrails.elementAt(i);
            Element details = xmlDoc.createElement(Data);
            auditTrails.appendChild(details);
            Enumeration keys = prop.keys();
            while (keys.hasMoreElements()) {
                String element = (String) keys.nextElement();
                details.setAttribute(element, (String) prop.get(element));
            }
        }
        return returnBytes(rootNode);
    }

    /**
     * Replaces the audit field with records parsed from bytes such as getAuditBytes produces. No
     * header is added, because those bytes already carry a declaration. When parsing throws, the
     * old audit list is kept.
     */
    public void updateAuditData(byte[] auditData) {
        xmlDoc = docBuilder.newDocument();
        Node newNode = null;
        Element rootNode;
        ByteArrayInputStream xmlInStr = null;
        try {
            xmlInStr = new ByteArrayInputStream(auditData);
            xmlData = (newParserFactory().newDocumentBuilder()).parse(xmlInStr);
            rootNode = xmlData.getDocumentElement();
            transform(rootNode);
            audit = updateAuditVector(rootNode);
        } catch (Exception ex) {
            ex.printStackTrace();
            System.err.println(AdventNetResourceBundle.getInstance().getString("SecurityXMLParser : Exception in getAuditTrails") + ex);
        }
    }

    /**
     * Builds one Properties per DATA child of each AUDIT section, with the keys username, status,
     * operation and audittime. A record missing one of these attributes, or a text node between
     * records, ends the walk, and the records read so far are returned.
     */
    private Vector updateAuditVector(Node root) {
        Vector aTrails = new Vector();
        try {
            if (root.hasChildNodes()) {
                NodeList auditNodes = root.getChildNodes();
                for (int i = 0; i < (auditNodes.getLength()); i++) {
                    Node auditNode = auditNodes.item(i);
                    if (auditNode.getNodeName() == "AUDIT") {
                        if (auditNode.hasChildNodes()) {
                            NodeList children = auditNode.getChildNodes();
                            int length = children.getLength();
                            for (int j = 0; j < length; j++) {
                                Node child = children.item(j);
                                NamedNodeMap nodeMap = child.getAttributes();
                                String userName = nodeMap.getNamedItem("username").getNodeValue();
                                String status = nodeMap.getNamedItem("status").getNodeValue();
                                String operation = nodeMap.getNamedItem("operation").getNodeValue();
                                String details = nodeMap.getNamedItem("audittime").getNodeValue();
                                Properties aData = new Properties();
                                aData.setProperty("username", userName);
                                aData.setProperty("status", status);
                                aData.setProperty("operation", operation);
                                aData.setProperty("audittime", details);
                                aTrails.addElement(aData);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.err.println(AdventNetResourceBundle.getInstance().getString("SecurityXMLParser : Exception in  UpdateAuditDeatils") + ex.getMessage());
        }
        return aTrails;
    }
    /**
     * Lists the authorized views mapped to namedView in NAMED-AUTH, leaving out the 'NULL'
     * placeholder that createCustomViewScope writes for a null view list.
     */
    public Vector getAllAuthorizedView(String namedView) {
        Vector views = new Vector();
        Node node = getAuthNode(NAMED_AUTH);
        if (node == null)
           return views;
        NodeList children = node.getChildNodes();
        for (int i = 0; i < (children.getLength()); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                NamedNodeMap nodeMap = child.getAttributes();
                String name = nodeMap.getNamedItem("namedview").getNodeValue();
                String authorizedView = nodeMap.getNamedItem("authorizedview").getNodeValue();
                if(!(name.equals(namedView)) || authorizedView.equals("NULL"))
                    continue;
                views.addElement(authorizedView);
            }
        }
        return views;
    }

    /**
     * Lists distinct view names from VIEW-PROPERTY, leaving out scope views whose names end in '
     * Scope', such as those createScope builds.
     */
    public Vector getAllAuthorizedView() {
        Vector views = new Vector();
        Node node = getAuthNode(VIEW_PROPERTY);
        if (node == null)
           return views;
        NodeList children = node.getChildNodes();
        for (int i = 0; i < (children.getLength()); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                NamedNodeMap nodeMap = child.getAttributes();
                String authorizedView = nodeMap.getNamedItem("viewname").getNodeValue();
                if((views.contains(authorizedView)) || authorizedView.endsWith(" Scope"))
                    continue;
                views.addElement(authorizedView);
            }
        }
        return views;
    }
    /**
     * Replaces customAuth with the group to custom view to authorized views map parsed from a
     * CUSTOM-AUTH document such as getByteForCustomAuth writes. The bytes are parsed as given,
     * without appendHeader. When parsing throws, customAuth keeps its value.
     */
    public void updateCustomAuthViews(byte[] custom) {
        xmlDoc = docBuilder.newDocument();
        Hashtable result = null;
        ByteArrayInputStream xmlInStr = null;

        try {
            xmlInStr = new ByteArrayInputStream(custom);
            xmlData = (newParserFactory().newDocumentBuilder()).parse(xmlInStr);
            Element data = xmlData.getDocumentElement();
            customAuth = updateCustomAuth(data);
        } catch (Exception ex) {
            ex.printStackTrace();
            System.err.println(AdventNetResourceBundle.getInstance().getString("SecurityXMLParser : Exception in updateCustomAuth") + ex);
        } finally {
            try {
                xmlInStr.close();
            } catch (Exception e) {}
        }


    }

    /**
     * Derives customAuth from the loaded tree. NAMED-AUTH gives each custom view its authorized
     * views, VIEW-GROUP gives each non-default group its views, and USER-GROUP adds groups that
     * have no views. getCombinedViews then keeps, for each group, only the authorized views that
     * group can see. Example: NAMED-AUTH (Ops, A), (Ops, B) and group g with views [A] give g →
     * {Ops → [A]}. Returns without change when NAMED-AUTH is absent; VIEW-GROUP and USER-GROUP
     * must exist.
     */
    public void updateCustomAuthViews() {
        Hashtable namedViews = new Hashtable();
        Node node = getAuthNode("NAMED-AUTH");
        if (node == null)
            return;
        NodeList children = node.getChildNodes();
        for (int i = 0; i < (children.getLength()); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                NamedNodeMap nodeMap = child.getAttributes();
                String namedView = nodeMap.getNamedItem("namedview").getNodeValue();
                String authView = nodeMap.getNamedItem("authorizedview").getNodeValue();
                if(namedViews.containsKey(namedView)) {
                    Vector v = (Vector)namedViews.get(namedView);
                    v.addElement(authView);
                    namedViews.put(namedView, v);
                }
                else {
                    Vector v = new Vector();
                    v.addElement(authView);
                    namedViews.put(namedView, v);
                }
            }
        }
        Hashtable groupViews = new Hashtable();
        Node node1 = getAuthNode("VIEW-GROUP");
        NodeList children1 = node1.getChildNodes();
        for (int i = 0; i < (children1.getLength()); i++) {
            Node child = children1.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                NamedNodeMap nodeMap = child.getAttributes();
                String groupName = nodeMap.getNamedItem("groupname").getNodeValue();
                String viewName = nodeMap.getNamedItem("viewname").getNodeValue();
                // A default group's first record is skipped before it is stored. Later records for
                // the same group therefore also start a fresh Vector and are skipped the same way,
                // so no default group is ever stored.
                if(groupViews.containsKey(groupName)) {
                    Vector v  = (Vector)groupViews.get(groupName);
                    v.addElement(viewName);
                    groupViews.put(groupName, v);
                }
                else {
                    Vector v = new Vector();
                    v.addElement(viewName);
                    if((groupName.startsWith("default ")) && (groupName.endsWith(" Group")))
                        continue;
                    groupViews.put(groupName, v);
                }
            }
        }
        Node node2 = getAuthNode("USER-GROUP");
        NodeList children2 = node2.getChildNodes();
        for (int i = 0; i < (children2.getLength()); i++) {
            Node child = children2.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                NamedNodeMap nodeMap = child.getAttributes();
                String groupName = nodeMap.getNamedItem("groupname").getNodeValue();
                // True only for a group not yet mapped whose name fails the 'default ' test or the
                // ' Group' test, which keeps default groups out.
                if((!groupViews.containsKey(groupName)) && (!(groupName.startsWith("default ")) || !(groupName.endsWith(" Group")))) {
                    Vector v = new Vector();
                    groupViews.put(groupName, v);
                }
            }
        }
        // put replaces values for existing keys only, so the set of keys being enumerated does not
        // change.
        for(Enumeration enum1 = groupViews.keys(); enum1.hasMoreElements(); ) {
            String key = (String)enum1.nextElement();
            Vector value = (Vector)groupViews.get(key);
            groupViews.put(key, getCombinedViews(value, namedViews));
        }

        customAuth = groupViews;
    }

    /**
     * For each custom view in namedViews, keeps the authorized views that also appear in
     * authViews, in their original order. A custom view with no match still gets an empty Vector,
     * so every custom view name appears for every group.
     */
    private Hashtable getCombinedViews(Vector authViews, Hashtable namedViews) {
        Hashtable combinedViews = new Hashtable();
        for(Enumeration enum1 = namedViews.keys(); enum1.hasMoreElements(); ) {
            String name = (String)enum1.nextElement();
            Vector views = (Vector)namedViews.get(name);
            Vector result = new Vector();
            for(int i = 0; i < views.size(); i++) {
                String viewName = (String)views.elementAt(i);
                if(authViews.contains(viewName))
                    result.addElement(viewName);
            }
            combinedViews.put(name, result);
        }
        return combinedViews;
    }

    /**
     * Groups CUSTOM-AUTH records by groupname and then by customview, collecting authview names,
     * and drops 'NULL' placeholders and ' Scope' views as each name is added. A missing attribute
     * or a text node ends the walk with the map built so far.
     */
    private Hashtable updateCustomAuth(Node root) {
        Hashtable names = new Hashtable();
        try {
            if (root.hasChildNodes()) {
                NodeList nameNode = root.getChildNodes();
                for (int i = 0; i < (nameNode.getLength()); i++) {
                    Node name = nameNode.item(i);
                    if (name.getNodeName() == "CUSTOM-AUTH") {
                        if (name.hasChildNodes()) {
                            NodeList children = name.getChildNodes();
                            int length = children.getLength();
                            for (int j = 0; j < length; j++) {
                                Node child = children.item(j);
                                NamedNodeMap nodeMap = child.getAttributes();
                                String groupname = nodeMap.getNamedItem("groupname").getNodeValue();
                                String camViewName = nodeMap.getNamedItem("customview").getNodeValue();
                                String authViewName = nodeMap.getNamedItem("authview").getNodeValue();

                                Hashtable views = (Hashtable)names.get(groupname);
                                if(views == null)
                                    views = new Hashtable();
                                Vector value = (Vector)views.get(camViewName);
                                if(value == null)
                                    value = new Vector();
                                value.addElement(authViewName);
                                // Earlier entries were filtered when they were added, so only the
                                // newly added last entry can match here. Removing it by index
                                // therefore never skips another candidate.
                                for(int k = 0; k < value.size(); k++) {
                                    String val = (String)value.elementAt(k);
                                    if(val.equals("NULL") || val.endsWith(" Scope"))
                                        value.remove(k);
                                }
                                views.put(camViewName, value);
                                names.put(groupname, views);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.err.println(AdventNetResourceBundle.getInstance().getString("SecurityXMLParser : Exception in  UpdateAuditDeatils") + ex.getMessage());
        }
        return names;
    }

    /**
     * Prunes customAuth in place and returns that same Hashtable, not a copy. It removes groups
     * named 'default … Group' and strips every 'NULL' entry from each view list.
     */
    public Hashtable getAuthViewsForCustom () {
        String group = null;
        String viewName = null;
        for(Enumeration enum1 = customAuth.keys(); enum1.hasMoreElements();) {
            group = (String)enum1.nextElement();

            if((group.startsWith("default ")) && (group.endsWith(" Group"))) {
                customAuth.remove(group);
                continue;
            }

            Hashtable nameViews = (Hashtable)customAuth.get(group);
            Enumeration keys = nameViews.keys();
            while(keys.hasMoreElements()) {
                viewName = (String)keys.nextElement();
                Vector values = (Vector)nameViews.get(viewName);
                while(values.contains("NULL"))
                    values.remove("NULL");
                nameViews.put(viewName, values);
            }
            customAuth.put(group, nameViews);
        }
        return customAuth;
    }

    /**
     * Reverses updateCustomAuth. It expects the group to custom view to Vector-of-views map and
     * writes one CUSTOM-AUTH DATA record per authorized view, keeping the XML declaration. An
     * empty view list produces no record, so such a custom view does not survive the round trip.
     */
    public byte[] getByteForCustomAuth(Object object) {
        Hashtable names = (Hashtable)object;
        Node node = null;
        xmlDoc = docBuilder.newDocument();
        Element rootNode = xmlDoc.createElement(Auth);
        Element details = xmlDoc.createElement("CUSTOM-AUTH");
        rootNode.appendChild(details);
        for (Enumeration enum1 = names.keys(); enum1.hasMoreElements(); ) {
            String group = (String) enum1.nextElement();
            Hashtable namePair = (Hashtable) names.get(group);
            Enumeration keys = namePair.keys();
            while(keys.hasMoreElements()){
                String name = (String)keys.nextElement();
                Vector value = (Vector)namePair.get(name);
                for (int i = 0; i < value.size(); i++) {
                    String authView = (String)value.elementAt(i);
                    Element viewDetails = xmlDoc.createElement(Data);
                    details.appendChild(viewDetails);
                    viewDetails.setAttribute("groupname", group);
                    viewDetails.setAttribute("customview", name);
                    viewDetails.setAttribute("authview", authView);
                }
            }
        }
        return returnBytes(rootNode);
    }

    /**
     * Builds a NAMED-AUTH fragment with one record per authorized view, each naming the custom
     * view and the group. A null list becomes the single placeholder 'NULL', which
     * getAllAuthorizedView and updateCustomAuth filter out. An empty list gets an empty-string
     * entry appended to the caller's Vector. Returns null when camViewName is null.
     */
    public byte[] createCustomViewScope (String camViewName, Vector authView, String groupName) {
        if(camViewName == null)
            return null;
        if(authView == null) {
            authView = new Vector();
            authView.addElement("NULL");
        }
        else {
            if(authView.size() == 0)
                authView.addElement("");
        }
        xmlDoc = docBuilder.newDocument();
        Element rootNode = xmlDoc.createElement(Auth);
        Element details = xmlDoc.createElement(NAMED_AUTH);
        Node child = null;
        for(int i = 0; i < authView.size(); i++) {
            String authViewName = (String)authView.elementAt(i);
            child = xmlDoc.createElement(Data);
            // Appending the same section on every pass just keeps it as the only child, so it
            // appears once.
            rootNode.appendChild(details);
            details.appendChild(child);
            ((Element)child).setAttribute("namedview", camViewName);
            ((Element)child).setAttribute("authorizedview", authViewName);
            ((Element)child).setAttribute("groupname", groupName);
        }
        return returnBytesForClient(rootNode);
    }

    /**
     * Parses a createCustomViewScope fragment into the map from xmlClientDataForCreateCustomView.
     * Returns null when parsing or the map build throws.
     */
    public Hashtable getCustomAuthView(byte[] custom) {
        xmlDoc = docBuilder.newDocument();
        Hashtable result = null;
        ByteArrayInputStream xmlInStr = null;
        try {
            xmlInStr = new ByteArrayInputStream(appendHeader(custom));
            xmlData = (newParserFactory().newDocumentBuilder()).parse(xmlInStr);
            Element data = xmlData.getDocumentElement();
            result = xmlClientDataForCreateCustomView(data);
        } catch (Exception ex) {
            ex.printStackTrace();
            System.err.println(AdventNetResourceBundle.getInstance().getString("SecurityXMLParser : Exception in getUserAddInfo ") + ex);
        } finally {
            try {
                xmlInStr.close();
            } catch (Exception e) {}
        }
        return result;
    }

    /**
     * Returns, under the last record's namedview, a Vector of every record's authorized view name,
     * and under the literal key 'groupname', which is held in the local viewName, the last
     * record's group.
     */
    private Hashtable xmlClientDataForCreateCustomView (Node root) {
        Hashtable retVal = new Hashtable();
        String groupName = null;
        String camViewName = null;
        Vector vec = new Vector();
        String viewName = "groupname";
        try {
            if (root.hasChildNodes()) {
                NodeList documentNodes = root.getChildNodes();

                for (int i = 0; i < (documentNodes.getLength()); i++) {
                    Node documentNode = documentNodes.item(i);
                    if (documentNode.getNodeName() == NAMED_AUTH) {
                        if (documentNode.hasChildNodes()) {
                            NodeList children = documentNode.getChildNodes();
                            int length = children.getLength();
                            for (int j = 0; j < length; j++) {
                                Node child = children.item(j);
                                NamedNodeMap nodeMap = child.getAttributes();
                                groupName = nodeMap.getNamedItem(viewName).getNodeValue();
                                camViewName = nodeMap.getNamedItem("namedview").getNodeValue();
                                String authViewName = nodeMap.getNamedItem("authorizedview").getNodeValue();
                                vec.addElement(authViewName);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.err.println(AdventNetResourceBundle.getInstance().getString("SecurityXMLParser : Exception in  ClientAddInfo ") + ex);
        }
        // These puts sit outside the try block. With no record read, the null key or value makes
        // put throw, and getCustomAuthView then prints the exception and returns null.
        retVal.put(camViewName, vec);
        retVal.put(viewName, groupName);
        return retVal;
    }

    /**
     * Builds a VIEW-GROUP fragment linking the group to each view. Every record also carries the
     * custom view name as 'cvs' and isDelete as 'TRUE' or 'FALSE'. An empty views Vector gets an
     * empty-string entry appended; a null argument returns null.
     */
    public byte[] modifyAuthorizedViewForGroup(String groupName, boolean isDelete, Vector views,String customViewName) {
        if(groupName == null || views == null || customViewName == null)
            return null;
        if(views.size() == 0)
            views.addElement("");
        xmlDoc = docBuilder.newDocument();
        Element rootNode = xmlDoc.createElement(Auth);
        Element details = xmlDoc.createElement(VIEW_GROUP);
        rootNode.appendChild(details);
        for(int i =0; i<views.size(); i++) {
            String authViewName = (String)views.elementAt(i);
            Element quite = xmlDoc.createElement(Data);
            details.appendChild(quite);
            quite.setAttribute("viewname", authViewName);
            quite.setAttribute("groupname", groupName);
            quite.setAttribute("cvs", customViewName);
            quite.setAttribute("isDelete", isDelete?"TRUE":"FALSE");
        }
        return returnBytesForClient(rootNode);
    }

    /**
     * Parses a modifyAuthorizedViewForGroup fragment into the map from
     * xmlClientmodifyAuthorizedViewForGroup. Returns null when parsing throws.
     */
    public Hashtable getInfo_modifyAuthorizedViewForGroup(byte[] custom) {
        xmlDoc = docBuilder.newDocument();
        Hashtable result = null;
        ByteArrayInputStream xmlInStr = null;
        try {
            xmlInStr = new ByteArrayInputStream(appendHeader(custom));
            xmlData = (newParserFactory().newDocumentBuilder()).parse(xmlInStr);
            Element data = xmlData.getDocumentElement();
            result = xmlClientmodifyAuthorizedViewForGroup(data);
        } catch (Exception ex) {
            ex.printStackTrace();
            System.err.println(AdventNetResourceBundle.getInstance().getString("SecurityXMLParser : Exception in getInfo_AddScope ") + ex);
        } finally {
            try {
                xmlInStr.close();
            } catch (Exception e) {}
        }
        return result;
    }

    /**
     * Returns 'new' holding every viewname in record order, plus 'groupname', 'cvs' and 'isDelete'
     * from the last record, as strings. When the records lack attributes, the exception is printed
     * and an empty map comes back, because the puts come after the loop.
     */
    private Hashtable xmlClientmodifyAuthorizedViewForGroup(Node root) {
        Hashtable retVal = new Hashtable();
        String groupName = new String();
        String cvs = new String();
        String isDelete = new String();
        Vector newViews = new Vector();
        try {
            if (root.hasChildNodes()) {
                NodeList operationNodes = root.getChildNodes();
                for (int i = 0; i < (operationNodes.getLength()); i++) {
                    Node operationNode = operationNodes.item(i);
                    if (operationNode.getNodeName() == VIEW_GROUP) {
                        if (operationNode.hasChildNodes()) {
                            NodeList children = operationNode.getChildNodes();
                            int length = children.getLength();
                            for (int j = 0; j < length; j++) {
                                Node child = children.item(j);
                                NamedNodeMap nodeMap = child.getAttributes();
                                isDelete = nodeMap.getNamedItem("isDelete").getNodeValue();
                                String newView = nodeMap.getNamedItem("viewname").getNodeValue();
                                groupName = nodeMap.getNamedItem("groupname").getNodeValue();
                                cvs = nodeMap.getNamedItem("cvs").getNodeValue();
                                newViews.addElement(newView);
                            }
                        }
                    }
                }
                retVal.put("groupname", groupName);
                retVal.put("isDelete", isDelete);
                retVal.put("new", newViews);
                retVal.put("cvs", cvs);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.err.println(AdventNetResourceBundle.getInstance().getString("SecurityXMLParser : Exception in  ClientAddInfo ") + ex);
        }
        return retVal;
    }


    /**
     * Builds a fragment granting operations on the user's default view. When isDefaultPresent
     * finds no link from 'default <user> Group' to 'default <user> View' in the loaded tree,
     * USER-GROUP and VIEW-GROUP records creating them come first. Each operation adds a
     * VIEW-OPERATION record. An empty table writes one record with empty operationname and
     * operationtype, so the section still names the view. Returns null for a null argument.
     */
    public byte[] addOrModifyUser_new(String userName, Hashtable operations) {
        Node root = null;
        Element auth = null;
        Element userGroup = null;
        Element viewoperations = null;
        Element data = null;
        Element viewGroup = null;
        if(userName == null || operations == null)
            return null;
        xmlDoc = docBuilder.newDocument();
        Element rootAuth = xmlDoc.createElement(Auth);
        Element userNode = xmlDoc.createElement(USER_GROUP);
        viewoperations = xmlDoc.createElement(VIEW_OPERATIONS);
        viewGroup = xmlDoc.createElement(VIEW_GROUP);
        Element oper = null;
        if(!(isDefaultPresent(userName))) {
            data = xmlDoc.createElement(Data);
            rootAuth.appendChild(userNode);
            userNode.appendChild(data);
            data.setAttribute("username", userName);
            data.setAttribute("groupname", "default "+userName+ " Group");

            Element viewData = xmlDoc.createElement(Data);
            rootAuth.appendChild(viewGroup);
            viewGroup.appendChild(viewData);
            viewData.setAttribute("viewname", "default "+userName+ " View");
            viewData.setAttribute("groupname", "default "+userName+ " Group");

        }
        for (Enumeration operEnum = operations.keys(); operEnum.hasMoreElements();) {
                String operationName = (String) operEnum.nextElement();
                String operType = (String) operations.get(operationName);
                oper = xmlDoc.createElement(Data);
                // Appending the section on every pass keeps a single copy at the end of rootAuth.
                rootAuth.appendChild(viewoperations);
                viewoperations.appendChild(oper);
                oper.setAttribute("viewname", "default "+userName+ " View");
                oper.setAttribute("operationname", operationName);
                oper.setAttribute("operationtype", operType);
            }
            if(operations.size() == 0) {
                oper = xmlDoc.createElement(Data);
                rootAuth.appendChild(viewoperations);
                viewoperations.appendChild(oper);
                oper.setAttribute("viewname", "default "+userName+ " View");
                oper.setAttribute("operationname", "");
                oper.setAttribute("operationtype", "");
            }
       return returnBytesForClient(rootAuth);
    }
    /**
     * True when VIEW-GROUP links 'default <user> Group' to 'default <user> View'; for user 'bob'
     * these are 'default bob Group' and 'default bob View'. Returns false when nothing is loaded.
     */
    private boolean isDefaultPresent(String userName) {
        String checkGroup = "default "+userName+" Group";
        Node node = getAuthNode(VIEW_GROUP);
        if (node == null)
            return false;
        NodeList children = node.getChildNodes();
        for (int i = 0, length = children.getLength(); i < length; i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                NamedNodeMap nodeMap = child.getAttributes();
                String group = nodeMap.getNamedItem("groupname").getNodeValue();
                String viewName = nodeMap.getNamedItem("viewname").getNodeValue();
                if((group.equals(checkGroup)) && (viewName.equals("default "+userName+" View")))
                   return true;
            }
        }
        return false;
    }

    /**
     * Parses an addOrModifyUser_new fragment into the map from xmlClientModifyOperationsForUser.
     * result starts as an empty Hashtable, so a failed parse returns it empty rather than null.
     */
    public Hashtable getInfo_ModifyOperForUser(byte[] xmlDocument) {
        Hashtable result = new Hashtable();
        xmlDoc = docBuilder.newDocument();
        ByteArrayInputStream xmlInStr = null;
        try {
            xmlInStr = new ByteArrayInputStream(appendHeader(xmlDocument));
            xmlData = (newParserFactory().newDocumentBuilder()).parse(xmlInStr);
            Element data = xmlData.getDocumentElement();
            result = xmlClientModifyOperationsForUser(data);
        } catch (Exception ex) {
            ex.printStackTrace();
            System.err.println(AdventNetResourceBundle.getInstance().getString("SecurityXMLParser : Exception in getInfo_AddScope ") + ex);
        }
        return result;
    }

    /**
     * Returns 'username' and 'groupname' from the last USER-GROUP record, 'operations' as a
     * Properties mapping operationname to operationtype, and 'viewname' from the last
     * VIEW-OPERATION record. The placeholder record for an empty table is stored under the key ''.
     */
    private Hashtable xmlClientModifyOperationsForUser(Node root) {
        Hashtable retVal = new Hashtable();
        Properties operations = new Properties();
        try {
            if (root.hasChildNodes()) {
                NodeList operationNodes = root.getChildNodes();
                for (int i = 0; i < (operationNodes.getLength()); i++) {
                    Node operationNode = operationNodes.item(i);
                    if (operationNode.getNodeName() == USER_GROUP) {
                        if (operationNode.hasChildNodes()) {
                            NodeList children = operationNode.getChildNodes();
                            int length = children.getLength();
                            for (int j = 0; j < length; j++) {
                                Node child = children.item(j);
                                NamedNodeMap nodeMap = child.getAttributes();
                                String userName = nodeMap.getNamedItem("username").getNodeValue();
                                String groupName = nodeMap.getNamedItem("groupname").getNodeValue();
                                retVal.put("username", userName);
                                retVal.put("groupname", groupName);
                            }
                        }
                    } else if (operationNode.getNodeName() == VIEW_OPERATIONS) {
                        if (operationNode.hasChildNodes()) {
                            NodeList children = operationNode.getChildNodes();
                            int length = children.getLength();
                            String viewName = new String();
                            for (int j = 0; j < length; j++) {
                                Node child = children.item(j);
                                NamedNodeMap nodeMap = child.getAttributes();
                                String operationName = nodeMap.getNamedItem("operationname").getNodeValue();
                                String operationType = nodeMap.getNamedItem("operationtype").getNodeValue();
                                viewName = nodeMap.getNamedItem("viewname").getNodeValue();
                                operations.put(operationName, operationType);
                            }
                            retVal.put("operations", operations);
                            retVal.put("viewname", viewName);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.err.println(AdventNetResourceBundle.getInstance().getString("SecurityXMLParser : Exception in  ClientAddInfo ") + ex);
        }
        return retVal;
    }

    /**
     * Encodes the user name with the platform charset. The request carries only the name, not XML.
     */
    public byte[] deleteUser (String userName) {
        byte[] bytes = null;
        bytes = userName.getBytes ();
        return bytes;
    }

    /**
     * Encodes removeTrails with the platform charset, or returns empty bytes when it is null.
     */
    public byte[] clearAudit (String removeTrails) {
        byte[] bytes = null;
        if (removeTrails == null) bytes = (new String ()).getBytes ();
        else
            bytes = removeTrails.getBytes ();
        return bytes;
    }

    /**
     * Builds a fragment whose root is AUDIT-TRAIL rather than AUTHORIZATION-DATA, with one DATA
     * record carrying filename and audittrail. Returns null when either argument is null.
     */
    public byte[] saveToFile (String fileName, String auditTrails) {
        byte[] bytes = null;
        if (fileName == null || auditTrails == null) return null;
        else {
            xmlDoc = docBuilder.newDocument ();
            Element xmlRoot = xmlDoc.createElement ("AUDIT-TRAIL");
            Element detail = null;
            detail = xmlDoc.createElement (Data);
            xmlRoot.appendChild (detail);
            detail.setAttribute ("filename", fileName);
            detail.setAttribute ("audittrail", auditTrails);
            bytes = returnBytesForClient (xmlRoot);
        }
        return bytes;
    }

    /**
     * Parses a saveToFile fragment through xmlClientAudit and returns an empty map when parsing
     * throws.
     */
    public Hashtable getAudit (byte[] saveToFile) {
        Hashtable retVal = new Hashtable ();
        xmlDoc = docBuilder.newDocument ();
        ByteArrayInputStream inStream = null;
        try {
            inStream = new ByteArrayInputStream (appendHeader (saveToFile));
            xmlData = (newParserFactory ().newDocumentBuilder ()).parse (inStream);
            Element rootNode = xmlData.getDocumentElement ();
            retVal = xmlClientAudit (rootNode);
        } catch (Exception ex) {
            ex.printStackTrace ();
            System.err.println (AdventNetResourceBundle.getInstance ().getString (
                                        "SecurityXMLParser : Exception in get Audit Details ") + ex);
        } finally {
            closeByteStream (inStream);
        }
        return retVal;
    }

    /**
     * Reads filename and audittrail from the DATA children of an AUDIT-TRAIL root. Any other root
     * name yields an empty map, and with several DATA records the last one's values remain.
     */
    private Hashtable xmlClientAudit (Node root) {
        Hashtable retVal = new Hashtable ();
        Node child = null;
        String fileName = null;
        Properties atProp = new Properties ();
        try {
            String name = root.getNodeName ();
            if (name == "AUDIT-TRAIL") {
                NodeList workNodes = root.getChildNodes ();
                for (int i = 0; i < (workNodes.getLength ()); i++) {
                    Node workNode = workNodes.item (i);
                    if (workNode.getNodeName () == Data) {
                        NamedNodeMap nodeMap = workNode.getAttributes ();
                        String atFile = nodeMap.getNamedItem ("filename").getNodeValue ();
                        String atTrails = nodeMap.getNamedItem ("audittrail").getNodeValue ();
                        retVal.put ("filename", atFile);
                        retVal.put ("audittrail", atTrails);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace ();
            System.err.println (AdventNetResourceBundle.getInstance ().getString (
                                        "SecurityXMLParser : Exception in  getAudit Trail ") + ex);
        }
        return retVal;
    }


    /**
     * Builds a VIEW-GROUP fragment with one record per view; an empty views Vector gives an empty
     * section. With a null argument, xmlRoot stays null and is passed to returnBytesForClient as
     * it is.
     */
    public byte[] addOrModifyGroupView (String groupName, Vector views) {
        byte[] bytes = null;
        Element xmlRoot = null;
        if (groupName == null || views == null)
            xmlRoot = null;
        else {
            String elementTag = "DATA";
            xmlDoc = docBuilder.newDocument ();
            xmlRoot = xmlDoc.createElement (Auth);
            Element detail = xmlDoc.createElement (VIEW_GROUP);
            xmlRoot.appendChild (detail);
            for (int i = 0; i < (views.size ()); i++) {
                Element inter = xmlDoc.createElement (elementTag);
                detail.appendChild (inter);
                inter.setAttribute ("groupname", groupName);
                inter.setAttribute ("viewname", (String) (views.elementAt (i)));
            }
        }
        bytes = returnBytesForClient (xmlRoot);
        return bytes;
    }

    /**
     * Encodes the group name with the platform charset; the request carries only the name.
     */
    public byte[] deleteGroup (String deleteGroupName) {
        byte[] bytes = null;
        bytes = deleteGroupName.getBytes ();
        return bytes;
    }

    /**
     * Caches a parent, child and leaf edge. When all three strings are non-null, a DATA element
     * from addOperTreeToCache is imported into the cache's document and appended; if any is null,
     * nothing is added. Returns the live cache element, which getOperTreeFromCache later copies
     * into the loaded tree.
     */
    public Node addOper (String parentNode, String child, String leaf) {
        // Recreates the cache after setOperTree has cleared it, in the document last parsed into
        // xmlData.
        if (rootNodeOper == null) rootNodeOper = xmlData.createElement (OPERATION_TREE);
        Document doc = rootNodeOper.getOwnerDocument ();
        if (parentNode != null) {
            if (child != null) {
                if (leaf != null) {
                    Node childNode = addOperTreeToCache (parentNode, child, leaf);
                    // importNode copies the element into the cache's own document. This is needed
                    // because xmlData, where addOperTreeToCache created it, may have been replaced
                    // since the cache was made.
                    Node newNode = doc.importNode (childNode, true);
                    NodeList childList = rootNodeOper.getChildNodes ();
                    rootNodeOper.appendChild (newNode);
                }
            }
        }
        return (Node) rootNodeOper;
    }

    /**
     * Works like addOper but collects edges in deleteCacheNode, so additions and deletions stay
     * apart until setOperTree resets both. The returned element is the caller's handle to the
     * collected edges.
     */
    public Node deleteOper (String parentNode, String childNode, String leaf) {
        if (deleteCacheNode == null) deleteCacheNode = xmlData.createElement (OPERATION_TREE);
        Document doc = deleteCacheNode.getOwnerDocument ();
        if (parentNode != null) {
            if (childNode != null) {
                if (leaf != null) {
                    Node child = addOperTreeToCache (parentNode, childNode, leaf);
                    Node newNode = doc.importNode (child, true);
                    NodeList childList = deleteCacheNode.getChildNodes ();
                    deleteCacheNode.appendChild (newNode);
                }
            }
        }
        return (Node) deleteCacheNode;
    }

    /**
     * Creates a DATA element in xmlData with parent, child and leaf attributes. The parent
     * 'Operation Tree Root' is stored as an empty string. Returns null when any argument is null.
     */
    private Node addOperTreeToCache (String parent, String childNode, String leaf) {
        Element data = null;
        if (parent == null) return null;
        if (childNode == null) return null;
        if (leaf == null) return null;
        else {
            data = xmlData.createElement (Data);
            if (parent.equals ("Operation Tree Root"))
                data.setAttribute ("parent", "");
            else
                data.setAttribute ("parent", parent);
            data.setAttribute ("child", childNode);
            data.setAttribute ("leaf", leaf);
        }
        return (Node) data;
    }

    /**
     * Copies every cached edge from rootNodeOper into the loaded OPERATION-TREE section and
     * returns that section. The cache is not cleared, so a second call copies the same edges
     * again. It needs a loaded tree with OPERATION-TREE and a non-null cache, which is not the
     * case directly after setOperTree.
     */
    public Node getOperTreeFromCache () {
        Node operationsTree = getOperationsTree ();
        Document doc = operationsTree.getOwnerDocument ();
        NodeList childList = rootNodeOper.getChildNodes ();
        for (int i = 0; i < childList.getLength (); i++) {
            Node node = doc.importNode (childList.item (i), true);
            operationsTree.appendChild (node);
        }
        return operationsTree;
    }

    /**
     * Serializes the given tree without an XML declaration and resets both caches, so the next
     * addOper or deleteOper starts a fresh one.
     */
    public byte[] setOperTree (Node node) {
        byte[] bytes = null;
        rootNodeOper = null;
        deleteCacheNode = null;
        bytes = returnBytesForClient (node);
        return bytes;
    }


    /**
     * Builds a fragment for one view. When operations is non-null, it writes a VIEW-OPERATION
     * record per operation. When viewProp is non-null, it writes one VIEW-PROPERTY DATA record
     * whose nested PROPERTY children carry propname and propvalue, the layout getAllProperties and
     * xmlClientAddUserInfo read. A null viewName leaves rootNode null.
     */
    public byte[] addOrModifyOrDeleteViewPropWithOper (String viewName, Properties viewProp,
            Hashtable operations) {
        byte[] bytes = null;
        Element rootNode = null;
        if (viewName != null) {
            xmlDoc = docBuilder.newDocument ();
            rootNode = xmlDoc.createElement (Auth);

            // The empty statement makes the null case write no VIEW-OPERATION section.
            if (operations == null) ;
            else
            {
                String operationName = null;
                String operType = null;
                Element detail = null;
                Element edetail;
                detail = xmlDoc.createElement (VIEW_OPERATIONS);
                Enumeration enumeration = operations.keys ();
                while (enumeration.hasMoreElements ()) {
                    edetail = xmlDoc.createElement (Data);
                    edetail.setAttribute ("viewname", viewName);
                    operationName = (String) enumeration.nextElement ();
                    operType = (String) operations.get (operationName);
                    edetail.setAttribute ("operationname", operationName);
                    edetail.setAttribute ("operationtype", operType);
                    detail.appendChild (edetail);
                }
                rootNode.appendChild (detail);
            }
            if (viewProp == null) ;
            else
            {
                String propertyName, propertyValue = null;
                Element details = null;
                Element detail = null;
                details = xmlDoc.createElement (VIEW_PROPERTY);
                rootNode.appendChild (details);
                detail = xmlDoc.createElement (Data);
                detail.setAttribute ("viewname", viewName);
                details.appendChild (detail);
                int size = viewProp.size ();
                Element prop = null;
                // propertyNames also returns keys from the Properties defaults, unlike keys(), and
                // getProperty resolves their values the same way.
                Enumeration enumerate = viewProp.propertyNames ();
                while (enumerate.hasMoreElements ()) {
                    propertyName = (String) enumerate.nextElement ();
                    propertyValue = viewProp.getProperty (propertyName);
                    prop = xmlDoc.createElement (Prop);
                    detail.appendChild (prop);
                    prop.setAttribute ("propname", propertyName);
                    prop.setAttribute ("propvalue", propertyValue);
                }
                // Appending details a second time only keeps it as the last child.
                rootNode.appendChild (details);
            }
        }
        bytes = returnBytesForClient (rootNode);
        return bytes;
    }

    public byte[] addOrModifyOrDeleteUserWithOper (String userName, String password,
            Vector groups, Hashtable operations) {
        return null;
    }

    /**
     * Parses an addOrModifyUser fragment into the Vector from xmlClientAddUserOperInfo. Returns
     * null when parsing throws.
     */
    public Vector getUserInfoToAddUserOper(byte[] xmlDocument) {
        xmlDoc = docBuilder.newDocument();
        Vector retVal = null;
        ByteArrayInputStream xmlInStr = null;
        try {
            xmlInStr = new ByteArrayInputStream(appendHeader(xmlDocument));
            xmlData = (newParserFactory().newDocumentBuilder()).parse(xmlInStr);
            Element data = xmlData.getDocumentElement();
            Node rootNode = data;
            retVal = xmlClientAddUserOperInfo(rootNode);
        } catch (Exception ex) {
            ex.printStackTrace();
            System.err.println(AdventNetResourceBundle.getInstance().getString("SecurityXMLParser : Exception in getUserAddInfo ") + ex);
        }
        return retVal;
    }

    /**
     * Unpacks an addOrModifyUser fragment into mainRetVect, section by section. The USER-PASSWD
     * password and then every USER-GROUP groupname go into retVal, stored under the last username
     * and added to mainRetVect. VIEW-GROUP adds its group-to-view map to usersGroupVector.
     * ADD_VIEW_OPERATIONS adds a view-to-operations map there and then adds usersGroupVector to
     * mainRetVect. VIEW-OPERATION adds its own map directly. The result's layout follows the
     * fragment's section order.
     */
    private Vector xmlClientAddUserOperInfo(Node root) {
        String groupName = new String();
        Vector retVal = new Vector();
        Hashtable users = new Hashtable();
        NamedNodeMap nodeMap1 = null;
        Hashtable viewOperationsHashtable = null;
        Vector mainRetVect = new Vector();
        Vector usersGroupVector = new Vector();
        try {
            if (root.hasChildNodes()) {
                NodeList operationNodes = root.getChildNodes();
                for (int i = 0; i < (operationNodes.getLength()); i++) {
                    Node operationNode = operationNodes.item(i);
                    NamedNodeMap nodeMap = operationNode.getAttributes();
                    if(operationNode.getNodeName() == USER_PASSWORD) {
                        // Sections are elements, so getAttributes is non-null here; the test only
                        // excludes text nodes.
                        if(operationNode.getAttributes() != null) {
                            // The password lands first in retVal because addOrModifyUser writes
                            // USER-PASSWD before USER-GROUP.
                            retVal.add(operationNode.getChildNodes().item(0).getAttributes().getNamedItem("password").getNodeValue());
                        }
                    }
                    if (operationNode.getNodeName() == USER_GROUP) {
                        if (operationNode.getAttributes() != null) {
                            NodeList children = operationNode.getChildNodes();
                            NamedNodeMap childnodeMap = null;
                            int length = children.getLength();
                            for (int j = 0; j < length; j++) {
                                Node child = children.item(j);
                                childnodeMap = child.getAttributes();
                                retVal.add(childnodeMap.getNamedItem("groupname").getNodeValue());
                            }
                            users.put(childnodeMap.getNamedItem("username").getNodeValue(), retVal);
                            mainRetVect.addElement(users);
                        }
                    }
                    if(operationNode.getNodeName() == VIEW_GROUP) {
                        Hashtable usersGroups = new Hashtable();
                        if(operationNode.getAttributes() != null) {
                            NodeList children = operationNode.getChildNodes();
                            int length = children.getLength();
                            NamedNodeMap childnodeMap = null;
                            for (int j = 0; j < length; j++) {
                                Node child = children.item(j);
                                childnodeMap = child.getAttributes();
                            }
                            // Only the last VIEW-GROUP record is kept, because childnodeMap holds
                            // the attributes of the final child after the loop.
                            usersGroups.put(childnodeMap.getNamedItem("groupname").getNodeValue(), childnodeMap.getNamedItem("viewname").getNodeValue());
                        }
                        usersGroupVector.addElement(usersGroups);
                    }
                    if((operationNode.getNodeName() == "ADD_VIEW_OPERATIONS")) {
                        if(operationNode.getAttributes() != null) {
                            NodeList children = operationNode.getChildNodes();
                            Hashtable opersHashtable = null;
                            viewOperationsHashtable = new Hashtable();
                            int length = children.getLength();
                            for (int j = 0; j < length; j++) {
                                Node child = children.item(j);
                                opersHashtable = new Hashtable();
                                String viewName = child.getAttributes().getNamedItem("viewname").getNodeValue();
                                // Every record of a view maps to the same complete operation map
                                // for that view, which getOperations builds from the whole
                                // section.
                                viewOperationsHashtable.put(viewName, getOperations(viewName, operationNode));
                            }
                        }
                        // usersGroupVector joins mainRetVect only here, so a VIEW-GROUP map read
                        // earlier travels together with the ADD_VIEW_OPERATIONS map.
                        usersGroupVector.addElement(viewOperationsHashtable);
                        mainRetVect.add(usersGroupVector);
                    }
                    if(operationNode.getNodeName() == VIEW_OPERATIONS) {
                        if(operationNode.getAttributes() != null) {
                            NodeList children = operationNode.getChildNodes();
                            Hashtable opersHashtable = null;
                            viewOperationsHashtable = new Hashtable();
                            int length = children.getLength();
                            for (int j = 0; j < length; j++) {
                                Node child = children.item(j);
                                opersHashtable = new Hashtable();
                                String viewName = child.getAttributes().getNamedItem("viewname").getNodeValue();
                                viewOperationsHashtable.put(viewName, getOperations(viewName, operationNode));
                            }
                        }
                        mainRetVect.addElement(viewOperationsHashtable);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.err.println(AdventNetResourceBundle.getInstance().getString("SecurityXMLParser : Exception in  ClientAddInfo ") + ex);
        }
        return mainRetVect;
    }

    /**
     * Returns operationname mapped to operationtype for the records in the section whose viewname
     * matches. Returns null when the node is neither VIEW-OPERATION nor ADD_VIEW_OPERATIONS.
     */
    private Hashtable getOperations(String viewName, Node operationNode) {
        Hashtable userOperations = null;
        if((operationNode.getNodeName() == VIEW_OPERATIONS) || (operationNode.getNodeName() == "ADD_VIEW_OPERATIONS")) {
            if(operationNode.getAttributes() != null) {
                userOperations = new Hashtable();
                NodeList children = operationNode.getChildNodes();
                Hashtable opersHashtable = null;
                int length = children.getLength();
                for(int i = 0; i < length; i++) {
                    Node child = children.item(i);
                    opersHashtable = new Hashtable();
                    NamedNodeMap nodeMaps =  child.getAttributes();
                    if(nodeMaps.getNamedItem("viewname").getNodeValue().equals(viewName)) {
                        userOperations.put(nodeMaps.getNamedItem("operationname").getNodeValue(), nodeMaps.getNamedItem("operationtype").getNodeValue());
                    }
                }
            }
        }
        return userOperations;
    }
    /**
     * Parses a user fragment into the map from xmlClientAddUserInfo. Returns null when parsing
     * throws; unlike the sibling methods, no stack trace is printed.
     */
    public Hashtable getUserInfoToAdd(byte[] xmlDocument) {
        xmlDoc = docBuilder.newDocument();
        Hashtable retVal = null;
        ByteArrayInputStream xmlInStr = null;
        try {
            xmlInStr = new ByteArrayInputStream(appendHeader(xmlDocument));
            xmlData = (newParserFactory().newDocumentBuilder()).parse(xmlInStr);
            Element data = xmlData.getDocumentElement();
            Node rootNode = data;
            retVal = xmlClientAddUserInfo(rootNode);
        } catch (Exception ex) {
            System.err.println(AdventNetResourceBundle.getInstance().getString("SecurityXMLParser : Exception in getUserAddInfo ") + ex);
        }
        return retVal;
    }

    /**
     * Collects a user fragment into a Hashtable whose keys all share the single opers Vector. That
     * Vector receives the password, the group names, one Properties per VIEW-PROPERTY section, one
     * operation map per VIEW-OPERATION section, and the VIEW-GROUP view names. The username, each
     * viewName reached and the last VIEW-GROUP groupname all map to that same Vector.
     */
    private Hashtable xmlClientAddUserInfo(Node root) {
        String groupName = null;
        String viewName = new String();
        Vector opers = new Vector();
        Hashtable retVal = new Hashtable();
        Hashtable views = new Hashtable();
        NamedNodeMap nodeMap1 = null;
        NamedNodeMap nodeMap = null;

        try {
            Node operationNode = null;
            if (root.hasChildNodes()) {
                NodeList operationNodes = root.getChildNodes();
                for (int i = 0; i < (operationNodes.getLength()); i++) {
                    operationNode = operationNodes.item(i);
                    nodeMap = operationNode.getAttributes();
                    if(operationNode.getNodeName() == USER_PASSWORD) {
                        if(operationNode.getAttributes() != null) {
                            opers.add(operationNode.getChildNodes().item(0).getAttributes().getNamedItem("password").getNodeValue());
                        }
                    }
                    if (operationNode.getNodeName() == USER_GROUP) {
                        if (operationNode.getAttributes() != null) {
                            NodeList children = operationNode.getChildNodes();
                            NamedNodeMap childnodeMap = null;
                            int length = children.getLength();
                            for (int j = 0; j < length; j++) {
                                Node child = children.item(j);
                                childnodeMap = child.getAttributes();
                                opers.add(childnodeMap.getNamedItem("groupname").getNodeValue());
                            }
                            retVal.put(childnodeMap.getNamedItem("username").getNodeValue(), opers);
                        }
                    }
                    if (operationNode.getNodeName() == VIEW_PROPERTY) {
                        if (operationNode.getAttributes() != null) {
                            // Reads only the first record of VIEW-PROPERTY; its nested PROPERTY
                            // children supply propname and propvalue.
                            Node child = operationNode.getChildNodes().item(0);
                            viewName = child.getAttributes().getNamedItem("viewname").getNodeValue();
                            Properties values = new Properties();
                            if (child.getNodeType() == Node.ELEMENT_NODE) {
                                if (child.getAttributes() != null) {
                                    NodeList children = child.getChildNodes();
                                    NamedNodeMap childnodeMap = null;
                                    int length = children.getLength();
                                    for (int j = 0; j < length; j++) {
                                        Node grandChild = children.item(j);
                                        childnodeMap = grandChild.getAttributes();
                                        String propName = childnodeMap.getNamedItem("propname").getNodeValue();
                                        String propValue = childnodeMap.getNamedItem("propvalue").getNodeValue();
                                        values.put(propName, propValue);
                                    }
                                    // Vector.contains uses equals, so a Properties equal to one
                                    // already held is not added twice.
                                    if( !(opers.contains(values))) {
                                        opers.add(values);
                                    }
                                }
                            }
                        }
                    }
                    Hashtable result = new Hashtable();
                    if (operationNode.getNodeName() == VIEW_OPERATIONS) {
                        if (operationNode.getAttributes() != null) {
                            NodeList children = operationNode.getChildNodes();

                            viewName = children.item(0).getAttributes().getNamedItem("viewname").getNodeValue();
                            NamedNodeMap childnodeMap = null;
                            for (int j = 0; j < (children.getLength()); j++) {
                                Node child = children.item(j);
                                childnodeMap = child.getAttributes();
                                String operationName = childnodeMap.getNamedItem("operationname").getNodeValue();
                                String operationType = childnodeMap.getNamedItem("operationtype").getNodeValue();
                                result.put(operationName, operationType);
                            }
                            if( !(opers.contains(result))) {
                                opers.add(result);
                            }
                        }
                    }
                    // Runs after every section, not only VIEW-OPERATION, and starts with viewName
                    // as '', so '' is also a key of the result.
                    retVal.put(viewName, opers);
                    if (operationNode.getNodeName() == VIEW_GROUP) {
                        if (operationNode.getAttributes() != null) {
                            NodeList children = operationNode.getChildNodes();

                            NamedNodeMap childnodeMap = null;
                            for (int j = 0; j < (children.getLength()); j++) {
                                Node child = children.item(j);
                                childnodeMap = child.getAttributes();
                                opers.add(childnodeMap.getNamedItem("viewname").getNodeValue());
                            }
                                retVal.put(childnodeMap.getNamedItem("groupname").getNodeValue(), opers);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            System.err.println(AdventNetResourceBundle.getInstance().getString("SecurityXMLParser : Exception in  ClientAddInfo ") + ex);
        }
        return retVal;
    }

    /**
     * Reads the parent and child attributes of every element child of the parsed root and adds
     * them in pairs, giving [parent1, child1, parent2, child2, …]. The values read before any
     * failure are returned.
     */
    public Vector getUserToAddOper(byte[] xmlDoc) {
        String groupName = new String();
        Vector retVal = new Vector();
        ByteArrayInputStream xmlInStr = null;
        try {
            xmlInStr = new ByteArrayInputStream(appendHeader(xmlDoc));
            xmlData = (newParserFactory().newDocumentBuilder()).parse(xmlInStr);
            Element data = xmlData.getDocumentElement();
            Node rootNode = data;
            Node operationNode = null;
            NodeList documentNodes = rootNode.getChildNodes();
            for (int i = 0; i < documentNodes.getLength(); i++) {
                operationNode = documentNodes.item(i);
                // Text nodes have no attributes and are skipped. An element without parent or
                // child makes getNamedItem return null and ends the walk.
                if (operationNode.getAttributes() != null) {
                    NodeList children = operationNode.getChildNodes();
                    NamedNodeMap nodeMap = operationNode.getAttributes();
                    retVal.add(nodeMap.getNamedItem("parent").getNodeValue());
                    retVal.add(nodeMap.getNamedItem("child").getNodeValue());
                }
            }
        } catch (Exception ex) {
            System.err.println(AdventNetResourceBundle.getInstance().getString("SecurityXMLParser : Exception in getUserToDelete: ") + ex);
        }
        return retVal;
    }

    /**
     * Reads propname and propvalue from each element child of a view record. The inner loop runs
     * once per attribute of the child but sets the same pair each time, so the result equals one
     * setProperty per child.
     */
    private Properties getProperty(Node viewNode) {
        Properties property = new Properties();
        NodeList propNodes = viewNode.getChildNodes();
        for (int i = 0; i < (propNodes.getLength()); i++) {
            Node propNode = propNodes.item(i);
            if (propNode.getNodeType() == Node.ELEMENT_NODE) {
                NamedNodeMap nodeMap = propNode.getAttributes();
                for (int j = 0, length = (nodeMap.getLength()); j < length; j++)
                    property.setProperty (nodeMap.getNamedItem ("propname").getNodeValue (),
                                         nodeMap.getNamedItem ("propvalue").getNodeValue ());
            }
        }
        return property;
    }

    /**
     * Works out a user's effective operations. It takes the user's groups from USER-GROUP (default
     * group included), their views from VIEW-GROUP, and then the VIEW-OPERATION records for those
     * views, split by type '1' and '0'. A '1' operation maps to '1'. A '0' operation maps to '0'
     * unless it is a direct OPERATION-TREE child of some '1' operation, in which case it is left
     * out. Example: A is '1', A's child B is '0', C is '0' → {A=1, C=0}.
     */
    public Hashtable getAuthOperationsForUser (String userName) {
        Vector groups = new Vector ();
        Vector views = new Vector ();
        Hashtable result = new Hashtable ();
        Vector allowed = new Vector ();
        Vector denied = new Vector ();
        String xpath = USER_GROUP;
        Node node = getAuthNode (xpath);
        if (node == null)
            return result;
        NodeList userNodes = node.getChildNodes ();
        for (int i = 0; i < (userNodes.getLength ()); i++) {
            Node userNode = userNodes.item (i);
            if (userNode.getNodeType () == Node.ELEMENT_NODE) {
                NamedNodeMap nodeMap = userNode.getAttributes ();
                String uname = nodeMap.getNamedItem ("username").getNodeValue ();
                if (uname.equals (userName))
                    groups.addElement (nodeMap.getNamedItem ("groupname").getNodeValue ());
            }
        }
        xpath = VIEW_GROUP;
        // The VIEW-GROUP section is dereferenced directly, so it must exist whenever USER-GROUP
        // does.
        NodeList userViewNodes = getAuthNode (xpath).getChildNodes ();
        for (int i = 0; i < (userViewNodes.getLength ()); i++) {
            Node userViewNode = userViewNodes.item (i);
            if (userViewNode.getNodeType () == Node.ELEMENT_NODE) {
                NamedNodeMap nodeMap = userViewNode.getAttributes ();
                String gname = nodeMap.getNamedItem ("groupname").getNodeValue ();
                String viewname = nodeMap.getNamedItem ("viewname").getNodeValue ();
                if (groups.contains (gname))
                    views.addElement (viewname);
            }
        }
        xpath = VIEW_OPERATIONS;
        NodeList operationNodes = getAuthNode (xpath).getChildNodes ();
        for (int i = 0; i < (operationNodes.getLength ()); i++) {
            Node operationNode = operationNodes.item (i);
            if (operationNode.getNodeType () == Node.ELEMENT_NODE) {
                NamedNodeMap nodeMap = operationNode.getAttributes ();
                String operationame = nodeMap.getNamedItem ("operationname").getNodeValue ();
                String operationtype = nodeMap.getNamedItem ("operationtype").getNodeValue ();
                String vname = nodeMap.getNamedItem ("viewname").getNodeValue ();
                if (views.contains (vname)) {
                    // Types other than '1' and '0' fall into neither list and do not reach the
                    // result.
                    if (operationtype.equals ("1"))
                        allowed.addElement (operationame);
                    else if (operationtype.equals ("0"))
                        denied.addElement (operationame);
                }
            }
        }
        int j = 0;
        Vector operation = new Vector ();
        for (int i = 0; i < allowed.size (); i++) {
            result.put ((String) allowed.elementAt (i), "1");
            // Collects the direct OPERATION-TREE children of every allowed operation so that
            // denials of those children can be dropped below.
            operation.addAll (getChildOper ( (String) allowed.elementAt (i)));
        }
        for (int i = 0; i < denied.size (); i++) {
            if (!operation.contains ( (String) denied.elementAt (i)))
                result.put ( (String) denied.elementAt (i), "0");
        }
        // Putting the '1' entries again last makes '1' win when a name appears in both lists.
        for (int i = 0; i < allowed.size (); i++) {
            result.put ( (String) allowed.elementAt (i), "1");
        }
        return result;
    }

    /**
     * Lists the child attributes of OPERATION-TREE records whose parent equals the name, one level
     * deep. Grandchildren are not followed, and the OPERATION-TREE section must exist.
     */
    private Vector getChildOper (String operationName) {
        Vector childOper = new Vector ();
        String xpath = OPERATION_TREE;
        NodeList childNodes = getAuthNode (xpath).getChildNodes ();
        for (int i = 0; i < (childNodes.getLength ()); i++) {
            Node childNode = childNodes.item (i);
            if (childNode.getNodeType () == Node.ELEMENT_NODE) {
                NamedNodeMap nodeMap = childNode.getAttributes ();
                if (nodeMap.getNamedItem ("parent").getNodeValue ().equals (operationName))
                    childOper.addElement (nodeMap.getNamedItem ("child").getNodeValue ());
            }
        }
        return childOper;
    }

    /**
     * Returns the first element child of root with the exact tag, or null when nothing is loaded
     * or no child matches. Only direct children of root are searched, so nested elements with the
     * same tag are never returned.
     */
    public Node getAuthNode (String tagName) {
        Node node = null;
        if (root == null)
            return null;
        NodeList nodes = root.getChildNodes ();
        if (nodes == null)
            return null;
        for (int i = 0, nolength = (nodes.getLength ()); i < nolength; i++) {
            node = nodes.item (i);
            if (node.getNodeType () == Node.ELEMENT_NODE) {
                if (node.getNodeName ().equals (tagName))
                    return node;
            }
        }
        return null;
    }

    /**
     * Removes redundant edges from an operation tree in place. Scanning in document order, it
     * removes an element whose parent-to-child link is already recorded or whose child is already
     * reachable from that parent through recorded edges. Example: with edges A→B, B→C and then
     * A→C, the third edge is removed because C is reachable through B.
     */
    Node methodForOperationTree (Node rootOper) {
        NodeList operations = null;
        Hashtable operTree = new Hashtable ();
        NodeList operationNodes = null;
        NamedNodeMap nodeMap = null;
        operationNodes = rootOper.getChildNodes ();
        for (int i = 0; i < (operationNodes.getLength ()); i++) {
            boolean isElement = false;
            String parent = null;
            String child = null;
            Node operationNode = operationNodes.item (i);
            if (operationNode.getNodeType () == Node.ELEMENT_NODE) {
                isElement = true;
                nodeMap = operationNode.getAttributes ();
                parent = nodeMap.getNamedItem ("parent").getNodeValue ();
                child = nodeMap.getNamedItem ("child").getNodeValue ();
            }
            // isElement stays false for text nodes, which are neither checked nor removed.
            if (isElement == true && isRedundant (parent, child, operTree)) {
                rootOper.removeChild (operationNode);
                // removeChild shortens the live NodeList, so i steps back to visit the node that
                // slid into this position.
                i--;
            }
        }
        return rootOper;
    }

    /**
     * Records the first child seen for a new parent and reports false; for a parent already
     * recorded it defers to verifyRedundancy.
     */
    boolean isRedundant (String parent, String child, Hashtable operTree) {
        if (!operTree.containsKey (parent)) {
            Vector child1 = new Vector ();
            child1.addElement (child);
            operTree.put (parent, child1);
            return false;
        } else {
            Vector child1 = (Vector) (operTree.get (parent));
            return verifyRedundancy (parent, child, child1, operTree);
        }
    }

    /**
     * Reports true when child is in the list or reachable from its members through operTree;
     * otherwise it records child under parent and reports false. The recursion keeps no visited
     * set, so the recorded edges must not form a cycle.
     */
    boolean verifyRedundancy (String parent, String child, Vector child1, Hashtable operTree) {
        if (child1 == null)
            return false;
        if (child1.contains (child))
            return true;
        else {
            boolean returnValue = false;
            Enumeration children = child1.elements ();
            while (children.hasMoreElements ()) {
                String childNode = (String) children.nextElement ();
                returnValue = verifyRedundancy (parent, child, (Vector) operTree.get (childNode),
                                                operTree);
                if (returnValue == true)
                    return true;
            }
            if (returnValue == false) {
                Vector child2 = (Vector) (operTree.get (parent));
                child2.addElement (child);
                operTree.put (parent, child2);
            }
            return false;
        }
    }

    private Node getElement (Node rootNode, String childNodeName) {
        if (rootNode == null || childNodeName == null)
            return null;
        NodeList clildNodes = rootNode.getChildNodes ();
        if (clildNodes == null)
            return null;
        Node childNode = null;
        int length = clildNodes.getLength ();
        for (int i = 0; i < length; i++, childNode = null) {
            childNode = clildNodes.item (i);
            if (childNode.getNodeType () != Node.ELEMENT_NODE)
                continue;
            if (childNode.getNodeName ().equals (childNodeName))
                return childNode;
            else {
                return getElement (childNode, childNodeName);
            }
        }
        return null;
    }

    /**
     * Opens a FileInputStream for the file. When the JavaWebStart system property is set, it
     * instead asks the class loader for a resource named by the file's base name alone, and
     * getResourceAsStream returns null when no such resource exists.
     */
    public static InputStream openFile (File file) throws IOException {
        InputStream is = null;
        /*JAVA WEB START*/
        boolean isJavaWebStart = System.getProperty ("JavaWebStart") != null;
        if (isJavaWebStart) {
            System.out.println (AdventNetResourceBundle.getInstance ().getString (
                                        "Java Web Start mode: ") + file);
            String fn = file.getName ();
            is = SecurityXMLParser.class.getClassLoader ().getResourceAsStream (fn);
        }
        /* JAVA WEB START  */
        else
            is = new FileInputStream (file);
        return is;
    }

    
    /**
     * Returns status, the password and user expiry converted to days from systime through toDays,
     * and both ages from the first USER-CONF record for the user. The expiry key returned is
     * 'passwdexpirytime', while the record attribute is 'passwordexpirytime'. A user without a
     * record gets status '' and '0' for the rest. A matched record must carry all six other
     * attributes, including systime.
     */
    public Hashtable getAllAttributes(String userName) {
        Hashtable hashTable = new Hashtable();
        Node node = getAuthNode(USER_CONF);
        if (node == null)
            return hashTable;
        NodeList children = node.getChildNodes();
        for (int i = 0; i < (children.getLength()); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                NamedNodeMap nodeMap = child.getAttributes();
                // Records without a username, such as ones carrying other settings, are skipped
                // rather than compared.
                if(nodeMap.getNamedItem("username") == null)
                    continue;
                String name = nodeMap.getNamedItem("username").getNodeValue();
                if(userName.equals(name)) {
                    String status = nodeMap.getNamedItem("status").getNodeValue();
                    String pwexpiry = nodeMap.getNamedItem("passwordexpirytime").getNodeValue();
                    String useexpiry = nodeMap.getNamedItem("userexpirytime").getNodeValue();
                    String pwage = nodeMap.getNamedItem("passwordage").getNodeValue();
                    String userage = nodeMap.getNamedItem("userage").getNodeValue();
                    String systime = nodeMap.getNamedItem("systime").getNodeValue();
                    hashTable.put("status", status);
                    hashTable.put("passwdexpirytime", toDays(pwexpiry, systime));
                    hashTable.put("userexpirytime", toDays(useexpiry, systime));
                    hashTable.put("passwordage", pwage);
                    hashTable.put("userage", userage);
                    return hashTable;
                }
            }
        }
        hashTable.put("status", "");
        hashTable.put("passwdexpirytime", "0");
        hashTable.put("userexpirytime", "0");
        hashTable.put("passwordage", "0");
        hashTable.put("userage", "0");
        return hashTable;
    }

    /**
     * Turns an absolute expiry time in milliseconds into whole days relative to sysTime, and
     * returns '0' unchanged. Future times round up: 1.5 days ahead is 129,600,000 ms, which
     * divides to 1 and then becomes 2. Anything under a day ahead gives 1. Past or equal times
     * truncate toward zero, with anything under a day ago giving -1, so 2.5 days ago gives -2.
     * Input that does not parse gives '0'.
     */
    private String toDays(String tDays, String sysTime) {
        String result = "";
        try {
            Long timeinDays = new Long(tDays);
            if (timeinDays.longValue() == 0)
                return tDays;
            long timeinDays1 = timeinDays.longValue();
            Long sys = new Long(sysTime);
            int days = 0;
            if(timeinDays1 > sys.longValue()) {
                days = (int)((timeinDays1-sys.longValue())/DAY_IN_MILLI_SECONDS);
                if(days == 0)
                    days = 1;
                else
                    days = days + 1;
            }
            else {
                days = (int)((timeinDays1-sys.longValue())/DAY_IN_MILLI_SECONDS);
                if(days == 0)
                    days = -1;
            }
            Integer d = new Integer(days);
            return d.toString();
        }
        catch (Exception ex) {
        }
        return "0";
    }

    /**
     * Turns a day count into an absolute time: days × 86,400,000 ms added to the current clock.
     * DAY_IN_MILLI_SECONDS is long, so the product is long and 30 days give 2,592,000,000 ms
     * without int overflow. Zero days gives the current time, not the '0' that toDays passes
     * through unchanged. A non-numeric string throws NumberFormatException.
     */
    private String calcLong(String days) {
        Integer d = new Integer(days);
        int cur = d.intValue();
        long milli = cur * DAY_IN_MILLI_SECONDS;
        milli = milli + System.currentTimeMillis();
        return (new Long(milli)).toString();
    }
    
    /**
     * Builds a USER-CONF fragment for one user. Status and ages that are not given are taken from
     * getAllAttributes on the loaded tree, and both ages become absolute expiry times through
     * calcLong, measured from the local clock. Returns null when userName is null.
     */
    public byte[] setAllAttributes(String userName, String status, Integer userAge, Integer pwdAge, String sysTime) {
        Node authElement = null;
        Element userConfElement = null;
        Element authData = null;
	String dataTag = "DATA";
        Element root = null;
        if (userName == null)
            return null;
        else {
            Hashtable hashTable = getAllAttributes(userName);
            String str_status = status;
            // A null status, or one equal to the stored status, keeps the stored value; any other
            // status replaces it. For a user with no record, the stored status is ''.
            if ((status == null) || (status.equals((String)(hashTable.get("status"))))) {
                str_status = (String)(hashTable.get("status"));
            }
            // The stored ages are parsed as Integers here, so a non-numeric value in the record
            // throws NumberFormatException to the caller.
            Integer i_pwdAge = new Integer((String)(hashTable.get("passwordage")));
            String str_pwdAge = null;
            if (pwdAge == null)
                str_pwdAge = i_pwdAge.toString();
            else
                str_pwdAge = pwdAge.toString();
            Integer i_userAge = new Integer((String)(hashTable.get("userage")));
            String str_userAge = null;
            if (userAge == null)
                str_userAge = i_userAge.toString();
            else
                str_userAge = userAge.toString();
            xmlDoc = docBuilder.newDocument();
            authElement = xmlDoc.createElement(Auth);
            userConfElement = xmlDoc.createElement(USER_CONF);
            authData = xmlDoc.createElement(dataTag);
            authData.setAttribute("username", userName);
            authData.setAttribute("ownername", "NULL");
            authData.setAttribute("status", str_status);
            String expryPwdAge = calcLong(str_pwdAge);
            String expryUserAge = calcLong(str_userAge);
            authData.setAttribute("passwordexpirytime", expryPwdAge);
            authData.setAttribute("userexpirytime", expryUserAge);
            authData.setAttribute("passwordage", str_pwdAge);
            authData.setAttribute("userage", str_userAge);
            userConfElement.appendChild(authData);
            authElement.appendChild(userConfElement);
        }
        return returnBytesForClient(authElement);
    }


    
    /**
     * Parses a USER-CONF fragment into the map from xmlClientUserConf. result starts as an empty
     * Hashtable, so a failed parse returns it empty rather than null.
     */
    public Hashtable getUserInfoForUserConf(byte[] xmlDocument) {
        xmlDoc = docBuilder.newDocument();
        Hashtable retVal = new Hashtable();
        ByteArrayInputStream xmlInStr = null;
        try {
            xmlInStr = new ByteArrayInputStream(appendHeader(xmlDocument));
            xmlData = (newParserFactory().newDocumentBuilder()).parse(xmlInStr);
            Element data = xmlData.getDocumentElement();
            Node rootNode = data;
            retVal = xmlClientUserConf(rootNode);
        } catch (Exception ex) {
            ex.printStackTrace();
            System.err.println(AdventNetResourceBundle.getInstance().getString("SecurityXMLParser : Exception in getUserAddInfo ") + ex);
        }
        return retVal;
    }

    /**
     * Copies username, ownername, status, both expiry times and both ages from USER-CONF records
     * into one map; with several records, the last one's values remain. A missing attribute ends
     * the walk with the values read so far.
     */
    private Hashtable xmlClientUserConf(Node root) {
        Hashtable retVal = new Hashtable();

        try {
            if (root.hasChildNodes()) {
                NodeList operationNodes = root.getChildNodes();
                for (int i = 0; i < (operationNodes.getLength()); i++) {
                    Node operationNode = operationNodes.item(i);
                    String nodeName = operationNode.getNodeName();
                    if(nodeName == USER_CONF){
                        if (operationNode.hasChildNodes()) {
                            NodeList children = operationNode.getChildNodes();
                            int length = children.getLength();
                            for (int j = 0; j < length; j++) {
                                Node child = children.item(j);
                                NamedNodeMap nodeMap = child.getAttributes();
                                String userName = nodeMap.getNamedItem("username").getNodeValue();
                                retVal.put("username", userName);
                                String ownername = nodeMap.getNamedItem("ownername").getNodeValue();
                                retVal.put("ownername", ownername);
                                String status = nodeMap.getNamedItem("status").getNodeValue();
                                retVal.put("status", status);
                                String expiry = nodeMap.getNamedItem("passwordexpirytime").getNodeValue();
                                retVal.put("passwordexpirytime", expiry);
                                String uexpirytime = nodeMap.getNamedItem("userexpirytime").getNodeValue();
                                retVal.put("userexpirytime", uexpirytime);
                                String passwordage = nodeMap.getNamedItem("passwordage").getNodeValue();
                                retVal.put("passwordage", passwordage);
                                String userage = nodeMap.getNamedItem("userage").getNodeValue();
                                retVal.put("userage", userage);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.err.println(AdventNetResourceBundle.getInstance().getString("SecurityXMLParser : Exception in  ClientAddInfo ") + ex);
        }
        return retVal;
    }

    /**
     * Builds a USER-PASSWD fragment carrying username, newpassword and oldpassword as given, with
     * a null old password sent as ''. Returns null when userName or newPassword is null.
     * xmlClientUserPass reads it back.
     */
    public byte[] changePassword(String userName, String newPassword, String oldPassword) {
        Element rootAuth;
	Element userPasswdNode;
	Element dataNode;

        if ((userName == null) || (newPassword == null))
            return null;
        if (oldPassword == null) {
            oldPassword = "";
        }
        xmlDoc = docBuilder.newDocument();
        rootAuth = xmlDoc.createElement(Auth);
        userPasswdNode = xmlDoc.createElement(USER_PASSWORD);
        dataNode = xmlDoc.createElement(Data);
        dataNode.setAttribute("username", userName);
        dataNode.setAttribute("newpassword", newPassword);
        dataNode.setAttribute("oldpassword", oldPassword);
        userPasswdNode.appendChild(dataNode);
        rootAuth.appendChild(userPasswdNode);
        return returnBytesForClient(rootAuth);
    }


    /**
     * Parses a changePassword fragment into the Vector from xmlClientUserPass. An empty Vector
     * comes back when parsing throws.
     */
    public Vector getUserPasswordVector(byte[] xmlDocument) {
        xmlDoc = docBuilder.newDocument();
        Vector retVal = new Vector();
        ByteArrayInputStream xmlInStr = null;
        try {
            xmlInStr = new ByteArrayInputStream(appendHeader(xmlDocument));
            xmlData = (newParserFactory().newDocumentBuilder()).parse(xmlInStr);
            Element data = xmlData.getDocumentElement();
            Node rootNode = data;
            retVal = xmlClientUserPass(rootNode);
        } catch (Exception ex) {
            ex.printStackTrace();
            System.err.println(AdventNetResourceBundle.getInstance().getString("SecurityXMLParser : Exception in getUserAddInfo ") + ex);
        }
        return retVal;
    }

    /**
     * Returns username, newpassword and oldpassword triples for each USER-PASSWD record in order,
     * flattened into one Vector, so record k starts at index 3k.
     */
    private Vector xmlClientUserPass(Node root) {
        Vector retVal = new Vector();

        try {
            if (root.hasChildNodes()) {
                NodeList operationNodes = root.getChildNodes();
                for (int i = 0; i < (operationNodes.getLength()); i++) {
                    Node operationNode = operationNodes.item(i);
                    String nodeName = operationNode.getNodeName();
                    if(nodeName == USER_PASSWORD){
                        if (operationNode.hasChildNodes()) {
                            NodeList children = operationNode.getChildNodes();
                            int length = children.getLength();
                            for (int j = 0; j < length; j++) {
                                Node child = children.item(j);
                                NamedNodeMap nodeMap = child.getAttributes();
                                String userName = nodeMap.getNamedItem("username").getNodeValue();
                                retVal.addElement(userName);
                                String newPassword = nodeMap.getNamedItem("newpassword").getNodeValue();
                                retVal.addElement(newPassword);
                                String oldPassword = nodeMap.getNamedItem("oldpassword").getNodeValue();
                                retVal.addElement(oldPassword);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.err.println(AdventNetResourceBundle.getInstance().getString("SecurityXMLParser : Exception in  ClientAddInfo ") + ex);
        }
        return retVal;
    }

    /**
     * Creates a DOM factory with external general entities, external parameter entities and
     * external DTD loading turned off, so these are not fetched while parsing. The third feature
     * is a parser-specific Apache feature, and setFeature throws ParserConfigurationException on a
     * parser that does not support it.
     */
    private static DocumentBuilderFactory newParserFactory() throws ParserConfigurationException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return dbf;
    }

    /**
     * Closes quietly. Any exception, including the NullPointerException for a stream that was
     * never created, is swallowed.
     */
    private void closeByteStream(ByteArrayInputStream xmlInStr){
        try {
            xmlInStr.close();
        } catch (Exception e) {}
    }
}
