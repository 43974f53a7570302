package sun.io;

import java.nio.charset.Charset;

/**
 * Stands in for the JDK class sun.io.ByteToCharConverter, removed from the JDK.
 * Only what the code calls: the default converter and the name of its
 * encoding, which is the JVM's default charset.
 */
public class ByteToCharConverter {

	public static ByteToCharConverter getDefault() {
		return new ByteToCharConverter();
	}

	public String getCharacterEncoding() {
		// Gives the canonical charset name, not sun.io's historical names.
		return Charset.defaultCharset().name();
	}
}
