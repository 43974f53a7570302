/*
 * Creates a transport provider of the given class, initialises it with the start arguments, then
 * loops forever opening sessions and giving each one a thread of its own. Each session thread
 * reads frames until the close marker arrives or an exception is thrown. It skips null frames,
 * null PDUs and keep-alives, and only logs the id and size of any other PDU. Whichever way its
 * loop ends, it then closes the session.
 */
package com.adventnet.nms.startnms;

import com.adventnet.management.transport.SessionTransportProvider;
import com.adventnet.management.transport.TransportProvider;
import com.adventnet.nms.protocol.NmsPDU;
import com.adventnet.nms.util.NmsLogMgr;

/**
 * A transport server of the FE: the main one, or the generic one the clients'
 * GenericSocketClient connects to. Constructing it sets the transport up; running it
 * accepts sessions, each read on a thread of its own.
 */
public class MainSocketServerFE implements Runnable {
	private final TransportProvider transport;

	private final boolean generic;

	public MainSocketServerFE(Class transportClass, String[] args, boolean generic) throws Exception {
		this.generic = generic;
		// newInstance needs a public no-argument constructor; a failure here or in init goes to
		// the caller, so no server object is made.
		transport = (TransportProvider) transportClass.newInstance();
		transport.init(args);
		NmsLogMgr.MISCUSER.log(getName() + " : transport " + transportClass.getName() + " set up", 3);
	}

	public MainSocketServerFE(Class transportClass, String[] args) throws Exception {
		this(transportClass, args, false);
	}

	private String getName() {
		return generic ? "GenericSocketServerFE" : "MainSocketServerFE";
	}

	public void run() {
		while (true) {
			SessionTransportProvider session;
			try {
				// A session that fails to open is logged and the next one is tried at once, with
				// no pause in between.
				session = (SessionTransportProvider) transport.open(new String[0]);
			} catch (Exception e) {
				NmsLogMgr.MISCERR.fail(getName() + " : a session could not be opened", e);
				continue;
			}
			NmsLogMgr.MISCUSER.log(getName() + " : session from " + session.getAddress(), 3);
			Thread sessionThread = new Thread(new Session(session));
			sessionThread.setName(getName() + " session");
			sessionThread.start();
		}
	}

	private class Session implements Runnable {
		private final SessionTransportProvider session;

		Session(SessionTransportProvider session) {
			this.session = session;
		}

		public void run() {
			try {
				while (true) {
					byte[] frame = (byte[]) session.read();
					// Compared by reference with the shared marker object, not by content.
					if (frame == NmsPDU.CLOSE_SESSION) {
						NmsLogMgr.MISCUSER.log(getName() + " : session closed by " + session.getAddress(), 3);
						break;
					}
					if (frame == null) {
						continue;
					}
					NmsPDU pdu = NmsPDU.deSerializeNmsPDU(frame);
					if (pdu == null || pdu.id.equals("KEEP_ALIVE")) {
						continue;
					}
					NmsLogMgr.MISCUSER.log(getName() + " : PDU " + pdu.id + " of " + pdu.data.length + " bytes", 3);
				}
			} catch (Exception e) {
				NmsLogMgr.MISCUSER.log(getName() + " : session ended " + e.getMessage(), 3);
			}
			try {
				session.close();
			} catch (Exception e) {
				NmsLogMgr.MISCERR.fail(getName() + " : closing a session", e);
			}
		}
	}
}
