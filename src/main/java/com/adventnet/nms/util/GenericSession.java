package com.adventnet.nms.util;

/**
 * The client's session over the generic socket.
 */
public class GenericSession {
	/**
	 * Null until a session is set, so readers must check for null.
	 */
	public static GenericSession genericSession = null;
}
