package com.adventnet.management.transport;

import java.net.InetAddress;

/**
 * One session of a transport: frames written and read.
 */
public interface SessionTransportProvider {
	public int open(String[] args) throws TransportException;

	public int close() throws TransportException;

	public int write(byte[] data, int length) throws TransportException;

	/**
	 * The return type is Object so that an implementation can answer a marker such as
	 * NmsPDU.CLOSE_SESSION in place of a frame.
	 */
	public Object read() throws TransportException;

	public InetAddress getAddress();
}
