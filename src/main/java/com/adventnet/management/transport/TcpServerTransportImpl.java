package com.adventnet.management.transport;

import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.SocketUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * TCP server implementation of the TransportProvider interface. It listens on the
 * port of args[0] (0 for any free port) and writes the port it got to the port file
 * args[3] in the folder args[2] under the root, where the clients read it.
 */
public class TcpServerTransportImpl implements TransportProvider {
	private ServerSocket serverSocket = null;

	public TcpServerTransportImpl() {
	}

	public void init(Object[] args) throws TransportException {
		try {
			// Port 0 lets the system pick a free port. The port file then records the port that
			// was actually bound.
			int port = Integer.parseInt(((String) args[0]).trim());
			int backlog = Integer.parseInt(((String) args[1]).trim());
			// With a configured server host, listen only on that address; otherwise listen on all
			// local addresses.
			String server = SocketUtil.getServerHost();
			if (server != null)
				serverSocket = new ServerSocket(port, backlog, InetAddress.getByName(server));
			else
				serverSocket = new ServerSocket(port, backlog);
			// rootDir and args[2] are joined with no separator, so one of them must supply it.
			writePortFile(new File(PureUtils.rootDir + ((String) args[2]).trim(), ((String) args[3]).trim()));
		} catch (Exception e) {
			// Releases a socket that was bound before the port file failed, so a later init can
			// bind the port again.
			close();
			throw new TransportException(e.getMessage());
		}
	}

	private void writePortFile(File portFile) throws Exception {
		// Creates the folder so that the file can be written where the folder does not exist yet.
		portFile.getParentFile().mkdirs();
		DataOutputStream out = new DataOutputStream(new FileOutputStream(portFile));
		try {
			// This matches what the client reads: the file's name, then the port as a string, each
			// written by writeUTF.
			out.writeUTF(portFile.getName());
			out.writeUTF(String.valueOf(serverSocket.getLocalPort()));
		} finally {
			out.close();
		}
	}

	public SessionTransportProvider open(String[] args) throws TransportException {
		TcpSessionTransportImpl sp = null;
		try {
			// Blocks until a client connects; each call yields one session.
			Socket socket = serverSocket.accept();
			sp = new TcpSessionTransportImpl(socket);
			// The streams are opened here, so the session returned is ready for read and write.
			sp.open(args);
		} catch (Exception ex) {
			throw new TransportException(ex.getMessage());
		}
		return sp;
	}

	public void close() throws TransportException {
		try {
			if (serverSocket != null) {
				serverSocket.close();
				// Set to null so that a second close does nothing.
				serverSocket = null;
			}
		} catch (Exception e) {
			throw new TransportException(e.getMessage());
		}
	}
}
