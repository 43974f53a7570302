package com.adventnet.nms.startclient;

/**
 * Hands the data received from the server to the connection registered for it.
 */
public class DispatchManager {
	public static void receiveTheData(SocketConnection classRef, byte[] data, String type) {
		// Runs on the caller's thread; classRef must not be null.
		classRef.receive(data, type);
	}
}
