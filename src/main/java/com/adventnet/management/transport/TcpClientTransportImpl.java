package com.adventnet.management.transport;

import java.applet.Applet;
import java.io.DataInputStream;
import java.net.Socket;
import java.net.URL;

/**
 * TCP client implementation of the TransportProvider interface. It reads the server's
 * port from the port file args[2] in the folder args[1] of the applet's code base
 * (args[0]) and connects to the code base host on that port.
 */
public class TcpClientTransportImpl implements TransportProvider {
	private String hostName = null;

	private int portNumber = -1;

	public TcpClientTransportImpl() {
	}

	public void init(Object[] args) throws TransportException {
		try {
			// args[0] must be the Applet. A wrong type becomes a TransportException through the
			// catch below.
			Applet ap = (Applet) args[0];
			hostName = ap.getCodeBase().getHost();
			// The folder and the file name are joined with no separator, so args[1] must end with
			// '/'.
			URL portFile = new URL(ap.getCodeBase(), ((String) args[1]).trim() + ((String) args[2]).trim());
			DataInputStream data = new DataInputStream(portFile.openStream());
			try {
				// The first UTF string is the file name the server wrote. Only the second one, the
				// port, is used.
				data.readUTF();
				portNumber = Integer.parseInt(data.readUTF());
			} finally {
				data.close();
			}
		} catch (Exception ex) {
			throw new TransportException(ex.getMessage());
		}
	}

	public SessionTransportProvider open(String[] args) throws TransportException {
		Socket socket;
		try {
			// init must have succeeded first. Otherwise portNumber is still -1 and the Socket
			// constructor fails.
			socket = new Socket(hostName, portNumber);
		} catch (Exception ex) {
			throw new TransportException(ex.getMessage());
		}
		return new TcpSessionTransportImpl(socket);
	}
}
