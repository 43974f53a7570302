package com.adventnet.util;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

/**
 * Tells whether a port of a host can still be bound.
 */
public class PortChecker {
	/**
	 * Any failure, including an unknown host, answers false. The socket is closed at once, so the
	 * port can be taken again right after a true answer.
	 */
	public boolean isPortFree(String host, int port, String protocol) {
		try {
			ServerSocket socket = new ServerSocket();
			socket.bind(new InetSocketAddress(InetAddress.getByName(host), port));
			socket.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
