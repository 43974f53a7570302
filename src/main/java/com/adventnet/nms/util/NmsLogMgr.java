/*
 * Two shared loggers, one writing to standard output and one to standard error. Each line starts
 * with the logger name and the level, or FAIL, and fail adds the stack trace when one is given.
 */
package com.adventnet.nms.util;

import java.io.PrintStream;

/**
 * The server's logs: MISCUSER for messages, MISCERR for failures.
 */
public class NmsLogMgr {
	public static NmsLogMgr MISCUSER = new NmsLogMgr("MISCUSER", System.out);

	public static NmsLogMgr MISCERR = new NmsLogMgr("MISCERR", System.err);

	private final String name;

	private final PrintStream out;

	NmsLogMgr(String name, PrintStream out) {
		this.name = name;
		this.out = out;
	}

	public void log(String message, int level) {
		out.println(name + " [" + level + "] " + message);
	}

	public void fail(String message, Throwable t) {
		out.println(name + " [FAIL] " + message);
		if (t != null) {
			t.printStackTrace(out);
		}
	}
}
