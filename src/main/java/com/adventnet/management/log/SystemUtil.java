package com.adventnet.management.log;

import java.io.PrintStream;

/**
 * The console of the server.
 */
public class SystemUtil {
	/**
	 * This is not final, so assigning another stream here redirects everything printed through
	 * cout.
	 */
	public static PrintStream cout = System.out;
}
