package com.adventnet.management.transport;

/**
 * A transport: a server that accepts sessions or a client that opens one.
 * init takes the arguments of conf/transportProvider.conf (the client's behind its applet).
 */
public interface TransportProvider {
	public void init(Object[] args) throws TransportException;

	/**
	 * The TCP providers answer a SessionTransportProvider here.
	 */
	public Object open(String[] args) throws TransportException;
}
