package com.adventnet.nms.startnms;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.RemoteException;

/**
 * The BE server socket: takes the connections of FE servers on the BE port,
 * and the sessions of an FE in the same JVM, and logs each FE that is ready.
 */
public class MainSocketServerBE implements Runnable {
	/**
	 * An FE sends this word, then a space and its host name, in one writeUTF string.
	 */
	static final String READY = "READY";

	private final ServerSocket serverSocket;

	public MainSocketServerBE(int port) throws IOException {
		serverSocket = new ServerSocket(port);
		NmsLogMgr.MISCUSER.log(NmsUtil.GetString("BE server socket listening on port ") + serverSocket.getLocalPort(), 1);
	}

	public void run() {
		while (true) {
			try {
				// A failed accept is logged and the loop goes on to the next connection.
				final Socket socket = serverSocket.accept();
				Thread session = new Thread("MainSocketSessionBE") {
					public void run() {
						readSession(socket);
					}
				};
				// Daemon, so open FE sessions do not keep the JVM alive.
				session.setDaemon(true);
				session.start();
			} catch (IOException e) {
				NmsLogMgr.MISCERR.fail(NmsUtil.GetString("BE server socket failed to accept an FE"), e);
			}
		}
	}

	private void readSession(Socket socket) {
		String from = socket.getRemoteSocketAddress().toString();
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true) {
				// Blocks for the next string. End of stream or any read error ends the session,
				// which is logged as a disconnect.
				String message = in.readUTF();
				// Messages without the "READY " prefix are read and ignored.
				if (message.startsWith(READY + " ")) {
					feReady(message.substring(READY.length() + 1) + " " + from);
				}
			}
		} catch (IOException e) {
			NmsLogMgr.MISCUSER.log(NmsUtil.GetString("FE disconnected: ") + from, 2);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/** Links an FE of this JVM to the BE without a socket. */
	public void instantiateMainSocketSessionBE(MainSocketClientFE client) throws RemoteException {
		// There is no socket here. With serverBE set, the client's sendReady calls feReady
		// directly.
		client.serverBE = this;
		client.connected = true;
		NmsLogMgr.MISCUSER.log(NmsUtil.GetString("FE session in the same JVM"), 2);
	}

	void feReady(String fe) {
		NmsLogMgr.MISCUSER.log(NmsUtil.GetString("FE ready: ") + fe, 1);
	}
}
