/*
 * Parses the transport XML once, in the constructor, and keeps the first PROTOCOL element whose
 * NAME matches the protocol. The getters then return its class-name attributes and ARGUMENT texts.
 * When no entry matches, construction throws, so any reader that gets built holds a matched entry.
 */
package com.adventnet.nms.util;

import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the PROTOCOL entry of a protocol from conf/transportProvider.conf:
 * its server and client class names and its ARGUMENT texts, in order.
 */
public class TransportXMLReader {
	private String serverClassName;

	private String clientClassName;

	private final Vector arguments = new Vector();

	public TransportXMLReader(InputStream in, String protocol) throws Exception {
		NodeList protocols = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
				.getElementsByTagName("PROTOCOL");
		for (int i = 0; i < protocols.getLength(); i++) {
			Element entry = (Element) protocols.item(i);
			// The match ignores case, so "TCP" finds NAME="tcp"; the return below makes the first
			// match win.
			if (!entry.getAttribute("NAME").equalsIgnoreCase(protocol)) {
				continue;
			}
			serverClassName = entry.getAttribute("SERVER_CLASS_NAME");
			clientClassName = entry.getAttribute("CLIENT_CLASS_NAME");
			// getElementsByTagName searches all descendants, so ARGUMENT elements at any depth
			// inside the entry count, in document order.
			NodeList args = entry.getElementsByTagName("ARGUMENT");
			for (int j = 0; j < args.getLength(); j++) {
				arguments.addElement(args.item(j).getTextContent().trim());
			}
			return;
		}
		throw new Exception(NmsUtil.GetString("No transport for the protocol ") + protocol);
	}

	public String getServerClassName() {
		return serverClassName;
	}

	public String getClientClassName() {
		return clientClassName;
	}

	public Object[] getArguments() {
		return arguments.toArray(new String[arguments.size()]);
	}
}
