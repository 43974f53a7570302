/*
 * Converts an XMLNode tree to a DOM document in toElement and serializes it into memory with a
 * JAXP Transformer. The bytes are copied to the file only once the whole document has been
 * produced, so a failure in conversion or transform leaves an existing file untouched.
 */
package com.adventnet.nms.util;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes a tree of XMLNode to a file as an indented UTF-8 XML document.
 */
public class XMLDataWriter {

	public XMLDataWriter(String fileName, XMLNode root) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			doc.appendChild(toElement(doc, root));
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// Two spaces per level; the key is namespaced, as JAXP requires for a
			// processor-specific property.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			ByteArrayOutputStream built = new ByteArrayOutputStream();
			// The declaration is written by hand, with a line break, because OMIT_XML_DECLARATION
			// suppresses the transformer's own; the root element then starts on its own line.
			built.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + System.lineSeparator()).getBytes("UTF-8"));
			transformer.transform(new DOMSource(doc), new StreamResult(built));
			try (OutputStream out = new FileOutputStream(fileName)) {
				built.writeTo(out);
			}
		} catch (IOException e) {
			// I/O failures stay UncheckedIOException; parser and transformer configuration errors
			// become IllegalStateException.
			throw new UncheckedIOException("Cannot write " + fileName + ": " + e.getMessage(), e);
		} catch (Exception e) {
			throw new IllegalStateException("Cannot write " + fileName + ": " + e.getMessage(), e);
		}
	}

	private static Element toElement(Document doc, XMLNode node) {
		Element element = doc.createElement(node.getNodeName());
		Hashtable attrs = node.getAttributeList();
		for (Enumeration keys = attrs.keys(); keys.hasMoreElements(); ) {
			String name = (String) keys.nextElement();
			// Values are written as their String.valueOf text, and attribute order follows the
			// Hashtable's enumeration rather than insertion order.
			element.setAttribute(name, String.valueOf(attrs.get(name)));
		}
		for (Enumeration children = node.children(); children.hasMoreElements(); ) {
			XMLNode child = (XMLNode) children.nextElement();
			// Children of other node types, such as comment placeholders, are skipped.
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				element.appendChild(toElement(doc, child));
			}
		}
		return element;
	}
}
