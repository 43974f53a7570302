package com.adventnet.nms.util;

/**
 * Socket helpers of the server.
 */
public class SocketUtil {
	/** The host the server sockets bind to: the SERVER_HOST server parameter, or null for all. */
	public static String getServerHost() {
		String host = NmsUtil.getParameter("SERVER_HOST");
		// A blank value counts as unset. Spaces around the host are ignored.
		if (host == null || host.trim().equals("")) {
			return null;
		}
		return host.trim();
	}
}
