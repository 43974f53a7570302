package com.adventnet.nms.startclient;

/**
 * The client could not log in or reach the server.
 */
public class ClientConnectionException extends Exception {
	/**
	 * NmsMainApplet compares this message with its expired-password text, so that text must match
	 * exactly.
	 */
	public ClientConnectionException(String message) {
		super(message);
	}

	public ClientConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
