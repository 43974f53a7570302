package com.adventnet.nms.startclient;

/**
 * A client module that exchanges data with the server through the generic
 * socket under the ids it registers.
 */
public interface SocketConnection {
	/**
	 * Takes data the server sent under one of the ids this module registered.
	 */
	public void receive(byte[] data, String type);

	public void close();
}
