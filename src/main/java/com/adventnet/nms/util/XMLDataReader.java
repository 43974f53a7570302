/*
 * Parses XML with the JDK's DOM builder and turns the document element into an XMLNode tree,
 * recursing in toNode and keeping only elements and their attribute tables. read also lists the
 * root's direct children in document order: the same XMLNode objects as in the tree, plus
 * placeholders for comments. Each constructor calls read once. The stream constructor leaves the
 * stream open for its caller; the URL and file constructors close theirs.
 */
package com.adventnet.nms.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads an XML document from a URL, a file or a stream into a tree of
 * XMLNode: the elements with their attributes. Text is left out; comments
 * directly under the root are kept apart for getRootChildNodes(true).
 */
public class XMLDataReader {
	private XMLNode rootNode;
	/**
	 * Filled only by read; getRootChildNodes(true) returns this list itself.
	 */
	private Vector rootChildNodes = new Vector();

	public XMLDataReader(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			read(in);
		}
	}

	public XMLDataReader(String fileName, boolean isUrl) {
		try (InputStream in = isUrl ? new URL(fileName).openStream() : new FileInputStream(fileName)) {
			read(in);
		} catch (IOException e) {
			// I/O failures are wrapped unchecked here, so this constructor declares no exception,
			// unlike the other two.
			throw new UncheckedIOException("Cannot read " + fileName + ": " + e.getMessage(), e);
		}
	}

	public XMLDataReader(InputStream in) throws IOException {
		read(in);
	}

	public XMLNode getRootNode() {
		return rootNode;
	}

	public Vector getRootChildNodes(boolean includeComments) {
		if (includeComments) {
			return rootChildNodes;
		}
		return rootNode.getChildNodes();
	}

	private void read(InputStream in) throws IOException {
		Element root;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Keeps the parser from fetching an external DTD, so a DOCTYPE naming a missing DTD
			// does not fail the parse; a parser lacking this feature throws, which surfaces as an
			// IOException.
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			root = dbf.newDocumentBuilder().parse(in).getDocumentElement();
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e.getMessage(), e);
		}
		rootNode = toNode(root);
		NodeList list = root.getChildNodes();
		// toNode built rootNode's children from this same list, skipping non-elements, so the nth
		// element here is child e; for comment, A, comment, B, A gets e=0 and B gets e=1.
		int e = 0;
		for (int i = 0; i < list.getLength(); i++) {
			Node child = list.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				rootChildNodes.addElement(rootNode.getChildNodes().elementAt(e++));
			} else if (child.getNodeType() == Node.COMMENT_NODE) {
				// Only the DOM name (#comment) and type are kept, not the comment's text.
				XMLNode comment = new XMLNode();
				comment.setNodeName(child.getNodeName());
				comment.setNodeType(Node.COMMENT_NODE);
				rootChildNodes.addElement(comment);
			}
		}
	}

	private static XMLNode toNode(Element element) {
		XMLNode node = new XMLNode();
		node.setNodeName(element.getTagName());
		node.setNodeType(Node.ELEMENT_NODE);
		Hashtable attrs = new Hashtable();
		NamedNodeMap map = element.getAttributes();
		for (int i = 0; i < map.getLength(); i++) {
			attrs.put(map.item(i).getNodeName(), map.item(i).getNodeValue());
		}
		node.setAttributeList(attrs);
		NodeList list = element.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			if (list.item(i).getNodeType() == Node.ELEMENT_NODE) {
				node.addChildNode(toNode((Element) list.item(i)));
			}
		}
		return node;
	}
}
