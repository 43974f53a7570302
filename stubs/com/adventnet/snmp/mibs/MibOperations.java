package com.adventnet.snmp.mibs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the SNMP MIB library's MibOperations. Only loadMibModule:
 * it reads the file and keeps the module's name, and fails on a file that is
 * missing or holds no MIB module ("NAME DEFINITIONS ::= BEGIN" ... "END").
 */
public class MibOperations {
	private static final Pattern MODULE = Pattern.compile("([A-Za-z][\\w-]*)\\s+DEFINITIONS\\s*::=\\s*BEGIN");

	private final Vector modules = new Vector();

	public void loadMibModule(String fileName) throws IOException {
		File file = new File(fileName);
		if (!file.isFile()) {
			throw new IOException("MIB file not found: " + fileName);
		}
		String text = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
		Matcher m = MODULE.matcher(text);
		if (!m.find() || !text.trim().endsWith("END")) {
			throw new IOException("Not a MIB module: " + fileName);
		}
		// Keeps only the name, where the library parses the whole module.
		modules.addElement(m.group(1));
	}
}
