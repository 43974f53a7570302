package com.adventnet.nms.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A node of an XML tree: a name, a DOM node type, a table of attributes and
 * the child nodes in document order.
 */
public class XMLNode {
	private String nodeName;
	/**
	 * A DOM Node type constant: ELEMENT_NODE or COMMENT_NODE from XMLDataReader. It is 0 until
	 * set.
	 */
	private int nodeType;
	private Hashtable attributeList = new Hashtable();
	private Vector childNodes = new Vector();

	public XMLNode() {
	}

	public int getNodeType() {
		return nodeType;
	}

	public void setNodeType(int type) {
		nodeType = type;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String name) {
		nodeName = name;
	}

	public Object getAttribute(String name) {
		return attributeList.get(name);
	}

	public Hashtable getAttributeList() {
		// The live table; changing it changes the node.
		return attributeList;
	}

	public void setAttributeList(Hashtable attrs) {
		// Keeps the table itself, not a copy.
		attributeList = attrs;
	}

	public Vector getChildNodes() {
		return childNodes;
	}

	public void addChildNode(XMLNode child) {
		childNodes.addElement(child);
	}

	/**
	 * Walks the live child list.
	 */
	public Enumeration children() {
		return childNodes.elements();
	}

	public int getChildCount() {
		return childNodes.size();
	}
}
