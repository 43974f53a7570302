package com.adventnet.nms.util;

import com.adventnet.nms.client.GenericSocketClient;
import com.adventnet.nms.failover.FailOverListener;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JFrame;

/**
 * State the client's modules share: its sockets to the server, its
 * scheduler, the FE servers, and its texts.
 */
public class PureClientUtils {
	public static CommonSocket commonSocket = null;

	public static GenericSocketClient genericSocket = null;

	public static Scheduler scheduler = null;

	/** The FE servers, a Properties each (HOSTNAME, HOSTADDRESS, FE_SERVER_TYPE, ...). */
	public static Vector feList = null;

	private static final Vector failOverListeners = new Vector();

	/** The tries of a reconnect, as many as GenericSocketClient's first connection makes. */
	private static final int RECONNECT_TRIES = 10;

	/**
	 * The text of the key in the client's bundle, com.adventnet.nms.startclient.LoginInfoUI,
	 * for the applet's RESOURCE_LOCALE; the key itself when there is none.
	 */
	public static String GetString(String key) {
		try {
			Locale locale = Locale.getDefault();
			// Outside an applet, or when RESOURCE_LOCALE is unset, the default locale is used.
			String name = NmsClientUtil.applet == null ? null : NmsClientUtil.applet.getParameter("RESOURCE_LOCALE");
			if (name != null && name.length() > 0) {
				// "fr_CA" gives language "fr", country "CA" and no variant. Anything after a third
				// underscore stays in the variant.
				String[] parts = name.split("_", 3);
				locale = new Locale(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
			}
			String text = ResourceBundle.getBundle("com.adventnet.nms.startclient.LoginInfoUI", locale).getString(key);
			// An empty text counts as missing.
			return text.equals("") ? key : text;
		} catch (MissingResourceException e) {
			return key;
		}
	}

	public static void err(JFrame parent, String msg) {
		NmsClientUtil.err(parent, msg);
	}

	/** Registers a module to be told when connections of the type are re-established. */
	public static void addFailOverListener(FailOverListener l, int type) {
		// Each entry pairs the listener with its type. A listener added twice is told twice.
		failOverListeners.addElement(new Object[] {l, Integer.valueOf(type)});
	}

	/**
	 * Opens the generic socket to the server again, trying up to RECONNECT_TRIES
	 * times a second apart; on success tells the listeners of the type.
	 */
	public static boolean reEstablishConnection(int type) {
		GenericSocketClient socket = genericSocket;
		if (socket == null || NmsClientUtil.applet == null) {
			return false;
		}
		boolean connected = socket.establishConnection(NmsClientUtil.applet);
		// At most 10 tries with 9 waits of one second. It stops early when genericSocket has been
		// replaced by another socket meanwhile.
		for (int i = 1; i < RECONNECT_TRIES && !connected && genericSocket == socket; i++) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// An interrupt gives up the reconnect, and no listener is told.
				return false;
			}
			connected = socket.establishConnection(NmsClientUtil.applet);
		}
		if (!connected) {
			return false;
		}
		// Listeners are called on a copy, so one that adds a listener or calls stop does not
		// disturb the loop.
		Object[] listeners = failOverListeners.toArray();
		for (int i = 0; i < listeners.length; i++) {
			Object[] entry = (Object[]) listeners[i];
			if (((Integer) entry[1]).intValue() == type) {
				((FailOverListener) entry[0]).connectionReEstablished(type);
			}
		}
		return true;
	}

	/** Forgets the fail-over listeners: the client is stopping. */
	public static void stop() {
		failOverListeners.removeAllElements();
	}
}
