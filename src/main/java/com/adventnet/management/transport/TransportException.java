package com.adventnet.management.transport;

/**
 * Thrown when a transport cannot be set up, opened, read or written.
 */
public class TransportException extends Exception {
	/**
	 * Holds a message only; the transports pass the cause's message, not the cause itself.
	 */
	public TransportException(String message) {
		super(message);
	}
}
