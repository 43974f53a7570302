package com.adventnet.nms.startnms;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtilsFE;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.rmi.RemoteException;

/**
 * The link of an FE server to the BE: a TCP connection to the BE port, or a
 * session with the BE server socket of the same JVM.
 */
public class MainSocketClientFE implements Runnable {
	/**
	 * Volatile because run() sets it on its own thread while other threads read it;
	 * instantiateMainSocketSessionBE also sets it.
	 */
	public volatile boolean connected = false;

	/**
	 * Set only for the link inside one JVM; sendReady then calls the BE directly and never touches
	 * the socket.
	 */
	MainSocketServerBE serverBE;

	private String host;

	private int port;

	private Socket socket;

	private DataOutputStream out;

	/** Connects to host:port when run, then sets connected. */
	public MainSocketClientFE(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/** Connects to the BE port of the server at once. */
	public MainSocketClientFE(String serverName) {
		this(serverName, PureServerUtilsFE.be_port);
		// Connects at once, on the caller's thread. A failure is logged and the link stays down,
		// with no retry.
		try {
			connect();
			sendReady();
		} catch (IOException e) {
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Unable to connect to the BE at ") + host + ":" + port, e);
		}
	}

	/** The link inside one JVM, made by MainSocketServerBE.instantiateMainSocketSessionBE. */
	public MainSocketClientFE(boolean firstTimeConn) {
		NmsLogMgr.MISCUSER.log(NmsUtil.GetString("FE to BE link in the same JVM") + (firstTimeConn ? "" : NmsUtil.GetString(", again")), 3);
	}

	public void run() {
		boolean reported = false;
		// Retries once a second until connected. Only the first failure is logged, so a slow BE
		// does not flood the log.
		while (socket == null) {
			try {
				connect();
				sendReady();
			} catch (IOException e) {
				// sendReady can fail after connect has set socket. Close and clear it so the loop
				// tries a whole new connection.
				if (socket != null) {
					try {
						socket.close();
					} catch (IOException ce) {
					}
					socket = null;
				}
				connected = false;
				if (!reported) {
					NmsLogMgr.MISCERR.fail(NmsUtil.GetString("BE not reachable yet at ") + host + ":" + port + ", " + NmsUtil.GetString("retrying"), null);
					reported = true;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ie) {
					// An interrupt gives up and ends the thread without a link.
					return;
				}
			}
		}
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			// The BE sends nothing that is used here. Reading only detects the close: end of
			// stream or an error marks the link down.
			while (in.read() != -1) {
			}
		} catch (IOException e) {
		}
		connected = false;
		NmsLogMgr.MISCERR.fail(NmsUtil.GetString("FE to BE connection closed"), null);
	}

	private void connect() throws IOException {
		Socket s = new Socket(host, port);
		out = new DataOutputStream(s.getOutputStream());
		// socket is set last, so a failed getOutputStream leaves it null and the run loop retries.
		socket = s;
		connected = true;
	}

	/** Tells the BE that this FE is ready. */
	public void sendReady() throws RemoteException {
		String name;
		try {
			name = InetAddress.getLocalHost().getHostName();
		} catch (IOException e) {
			// Used when the local host name cannot be looked up.
			name = "localhost";
		}
		if (serverBE != null) {
			serverBE.feReady(name + " (" + NmsUtil.GetString("same JVM") + ")");
			return;
		}
		if (out == null) {
			throw new RemoteException(NmsUtil.GetString("The FE is not linked to the BE"));
		}
		try {
			// Sends "READY <host>", which MainSocketServerBE.readSession matches by its "READY "
			// prefix.
			out.writeUTF(MainSocketServerBE.READY + " " + name);
			out.flush();
		} catch (IOException e) {
			throw new RemoteException(NmsUtil.GetString("Unable to tell the BE that the FE is ready"), e);
		}
	}
}
