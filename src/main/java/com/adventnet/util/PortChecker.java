package com.adventnet.util;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

/**
 * Tells whether a port of a host can still be bound.
 */
public class PortChecker {
	public boolean isPortFree(String host, int port, String protocol) {
		try {
			InetSocketAddress address = new InetSocketAddress(InetAddress.getByName(host), port);
			if ("UDP".equalsIgnoreCase(protocol)) {
				new DatagramSocket(address).close();
			} else {
				ServerSocket socket = new ServerSocket();
				socket.bind(address);
				socket.close();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
