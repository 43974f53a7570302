/*
 * Carries length-prefixed frames over one connected socket. open wraps the socket's streams, write
 * sends a frame, read takes one back, and close releases the streams and then the socket. open
 * must run before write or read, since both use the streams it creates; called earlier, they fail
 * with a TransportException.
 */
package com.adventnet.management.transport;

import com.adventnet.nms.protocol.NmsPDU;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * A session over a TCP socket. Each frame is its length (writeInt) followed by its bytes.
 */
public class TcpSessionTransportImpl implements SessionTransportProvider {
	private Socket socket = null;

	private DataOutputStream out = null;

	private DataInputStream in = null;

	public TcpSessionTransportImpl(Socket socket) {
		this.socket = socket;
	}

	public int open(String[] args) throws TransportException {
		try {
			out = new DataOutputStream(socket.getOutputStream());
			in = new DataInputStream(socket.getInputStream());
		} catch (Exception ex) {
			throw new TransportException(ex.getMessage());
		}
		return 0;
	}

	public int close() throws TransportException {
		try {
			if (in != null) in.close();
			if (out != null) out.close();
			if (socket != null) socket.close();
			socket = null;
			out = null;
			in = null;
		} catch (Exception ex) {
			throw new TransportException(ex.getMessage());
		}
		return 0;
	}

	/**
	 * Synchronized so concurrent writers cannot interleave one frame's prefix with another's
	 * bytes. For example, 5 bytes go out as a 4-byte big-endian 5 followed by the 5 bytes, 9 bytes
	 * in all.
	 */
	public synchronized int write(byte[] data, int length) throws TransportException {
		try {
			out.writeInt(length);
			out.write(data, 0, length);
			out.flush();
		} catch (Exception ex) {
			throw new TransportException(ex.getMessage());
		}
		return 0;
	}

	/**
	 * The bytes of the next frame, or NmsPDU.CLOSE_SESSION when the peer has closed the session.
	 */
	public Object read() throws TransportException {
		try {
			// A negative prefix makes the array allocation throw, which surfaces as a
			// TransportException.
			int length = in.readInt();
			byte[] data = new byte[length];
			in.readFully(data, 0, length);
			return data;
		} catch (EOFException ex) {
			// End of stream before the prefix or partway through a frame both land here, returning
			// the shared empty array that callers compare against.
			return NmsPDU.CLOSE_SESSION;
		} catch (Exception ex) {
			throw new TransportException(ex.getMessage());
		}
	}

	public InetAddress getAddress() {
		return socket.getInetAddress();
	}
}
