package com.adventnet.nms.util;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.security.common.SecurityXMLParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Node;

class XMLDataReaderTest {

	@TempDir
	Path dir;

	@Test
	void readsElementsAttributesAndRootComments() throws Exception {
		Path file = Files.writeString(dir.resolve("help.conf"), "<HELP><!-- invoker -->"
				+ "<HELP_INVOKER ClassName=\"a.B\"/>text<TOPICS><ENTRY key=\"k1\" value=\"v1\"/>"
				+ "<ENTRY key=\"k2\" value=\"v2\"/></TOPICS></HELP>");
		XMLDataReader r = new XMLDataReader(file.toUri().toURL().toString());
		Vector nodes = r.getRootChildNodes(false);
		assertEquals(2, nodes.size());
		assertEquals("a.B", ((XMLNode) nodes.get(0)).getAttribute("ClassName"));
		XMLNode topics = (XMLNode) nodes.get(1);
		assertEquals(2, topics.getChildCount());
		Enumeration e = topics.children();
		assertEquals("v1", ((XMLNode) e.nextElement()).getAttribute("value"));
		assertEquals("k2", ((XMLNode) e.nextElement()).getAttributeList().get("key"));
		Vector withComments = r.getRootChildNodes(true);
		assertEquals(3, withComments.size());
		assertEquals(Node.COMMENT_NODE, ((XMLNode) withComments.get(0)).getNodeType());
		assertSame(topics, withComments.get(2));

		try (InputStream in = Files.newInputStream(file)) {
			XMLNode root = new XMLDataReader(in).getRootNode();
			assertEquals("HELP", root.getNodeName());
			assertEquals(Node.ELEMENT_NODE, root.getNodeType());
		}
	}

	@Test
	void writerRoundTripKeepsTextThatNeedsEscaping() throws Exception {
		Path file = dir.resolve("out.xml");
		XMLNode root = new XMLDataReader(new ByteArrayInputStream(
				"<R><A v=\"x &amp; &lt;y&gt; &quot;z&quot; \u00e9\u20ac\"/><B/></R>".getBytes("UTF-8"))).getRootNode();
		new XMLDataWriter(file.toString(), root);
		XMLNode back = new XMLDataReader(file.toString(), false).getRootNode();
		assertEquals("x & <y> \"z\" \u00e9\u20ac", ((XMLNode) back.getChildNodes().get(0)).getAttribute("v"));
		assertEquals("B", ((XMLNode) back.getChildNodes().get(1)).getNodeName());
	}

	@Test
	void unreadableInputFails() throws Exception {
		assertThrows(IOException.class, () -> new XMLDataReader(new ByteArrayInputStream("not xml".getBytes())));
		String missing = dir.resolve("missing.xml").toString();
		assertThrows(UncheckedIOException.class, () -> new XMLDataReader(missing, false));
		assertThrows(UncheckedIOException.class,
				() -> new SecurityXMLParser().createUser("alice", "secret", "Users", missing));
		assertThrows(UncheckedIOException.class,
				() -> new XMLDataWriter(dir.resolve("no/such/dir.xml").toString(), new XMLNode()));
	}
}
