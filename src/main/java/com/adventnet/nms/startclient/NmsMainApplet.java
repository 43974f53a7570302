package com.adventnet.nms.startclient;

import com.adventnet.nms.client.GenericSocketClient;
import com.adventnet.nms.util.CommonSocket;
import com.adventnet.nms.util.NmsClientUtil;
import com.adventnet.nms.util.PureClientUtils;
import com.adventnet.nms.util.Scheduler;
import com.adventnet.nms.util.XMLMenu;
import com.adventnet.snmp.mibs.MibOperations;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.InetAddress;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JMenu;

/**
 * The client's start: the applet its host runs. Parameters set by the
 * client take the place of the host's.
 */
public class NmsMainApplet extends JApplet {
	/** The menus of the main window: users/&lt;user&gt;/NmsMenus.xml, else conf/NmsMenus.xml. */
	private static final String MENU_FILE = "NmsMenus.xml";

	/** The server's answer to the login of a user whose password has expired. */
	private static final String PASSWORD_EXPIRED = "User's password is expired";

	/**
	 * Values given to setParameter; they take the place of the host's parameters of the same name.
	 */
	private final Hashtable parameters = new Hashtable();

	private NmsMainFrame nmsMainFrame = null;

	/**
	 * Logs the user of the USER_NAME and PASSWORD parameters in through the web
	 * tier, connects to the FE server and shows the main window. A failed login
	 * shows the server's message and goes no further; one that answers that the
	 * password has expired shows the password expiry window first.
	 */
	public void init() {
		NmsClientUtil.init(this);
		NmsClientUtil.setScreenSize(Toolkit.getDefaultToolkit().getScreenSize());
		NmsClientUtil.mibOps = new MibOperations();
		// Cleared so that a reload does not reuse an old session; init stops early when the login
		// leaves it null.
		NmsClientUtil.sessionId = null;
		try {
			Properties login = new Properties();
			// Properties rejects null values, so an absent user name or password is left unset.
			if (getParameter("USER_NAME") != null) {
				login.setProperty("USER_NAME", getParameter("USER_NAME"));
			}
			if (getParameter("PASSWORD") != null) {
				login.setProperty("PASSWORD", getParameter("PASSWORD"));
			}
			login.setProperty("HOST", getCodeBase().getHost());
			// getPort is -1 when the code base names no port, and -1 is sent as is.
			login.setProperty("PORT", String.valueOf(getCodeBase().getPort()));
			// A failure to resolve the local host aborts the login like any other error.
			login.setProperty("HOSTADDRESS", InetAddress.getLocalHost().getHostAddress());
			try {
				NmsClientUtil.authenticateUser(login);
			} catch (ClientConnectionException e) {
				// Only this exact message leads to the expiry window; any other failure reaches
				// the error dialog below.
				if (!PASSWORD_EXPIRED.equals(e.getMessage())) {
					throw e;
				}
				// An exception from here, such as a failed second login, also reaches the error
				// dialog below.
				if (!loginAfterExpiry(login)) {
					return;
				}
			}
		} catch (Exception e) {
			NmsClientUtil.showError(null, e.getMessage());
			return;
		}
		// Without a session id, no socket is opened and no window is shown.
		if (NmsClientUtil.sessionId == null) {
			return;
		}
		// Set as a parameter so that code reading jsessionid through getParameter sees the
		// session.
		setParameter("jsessionid", NmsClientUtil.sessionId);

		PureClientUtils.commonSocket = new CommonSocket();
		PureClientUtils.scheduler = new Scheduler("main", 4);
		PureClientUtils.genericSocket = new GenericSocketClient(this);
		// The socket client runs on its own named thread while the window is built.
		Thread socketThread = new Thread(PureClientUtils.genericSocket);
		socketThread.setName("GenericSocketClient");
		socketThread.start();

		nmsMainFrame = new NmsMainFrame();
		ActionListener opener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openFrame(e.getActionCommand());
			}
		};
		// The user's menu file comes first; an empty result falls back to the shared one in conf.
		Vector menus = NmsClientUtil.getMenuVector(MENU_FILE, opener);
		if (menus.isEmpty()) {
			menus = XMLMenu.createMenu(getDocumentBase() + "../conf/" + MENU_FILE, this, opener, null);
		}
		// createMenu may answer null, and then no menus are added.
		for (int i = 0; menus != null && i < menus.size(); i++) {
			nmsMainFrame.mp.menuBar.add((JMenu) menus.elementAt(i));
		}
		// Closing the window goes through closeTheClient instead of Swing hiding or disposing the
		// frame.
		nmsMainFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		nmsMainFrame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				NmsClientUtil.closeTheClient();
			}
		});
		nmsMainFrame.setVisible(true);
		// This reflects only whether the socket had connected by the time the window was shown.
		if (PureClientUtils.genericSocket.isConnected()) {
			NmsClientUtil.showStatusOnLabel(NmsClientUtil.GetString("Connected to the server"));
		} else {
			NmsClientUtil.showStatusOnLabel(NmsClientUtil.GetString("Not connected to the server"), NmsClientUtil.ERROR_COLOR);
		}
	}

	/**
	 * Shows the password expiry window to the user of the login. On configure
	 * the password is changed (the typed one as the current one) and the user
	 * logs in with the new one; on reuse the password's expiry starts again
	 * and the user logs in with the old one.
	 * Answers false when the user cancels.
	 */
	private boolean loginAfterExpiry(Properties login) throws ClientConnectionException {
		Properties props = new Properties();
		// The password rules reach the window only when they are set as parameters.
		String[] names = {"PASSWD_MIN_LENGTH", "PASSWD_MAX_LENGTH", "ALLOW_PASSWORD_REUSE", "VALIDATOR"};
		for (int i = 0; i < names.length; i++) {
			if (getParameter(names[i]) != null) {
				props.setProperty(names[i], getParameter(names[i]));
			}
		}
		// setProperty rejects null, so login must hold USER_NAME and PASSWORD by now.
		props.setProperty("USER_NAME", login.getProperty("USER_NAME"));
		props.setProperty("PASSWORD", login.getProperty("PASSWORD"));
		// One-element arrays let the anonymous listener record the choice and reach its own
		// window.
		final PropertyChangeEvent[] choice = new PropertyChangeEvent[1];
		final PasswordExpiryIndicator[] window = new PasswordExpiryIndicator[1];
		window[0] = new PasswordExpiryIndicator(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				choice[0] = e;
				if (!e.getPropertyName().equals("cancel")) {
					window[0].setVisible(false);
					window[0].dispose();
				}
			}
		}, null, props);
		window[0].setVisible(true);
		// choice is read as soon as setVisible returns; no choice by then counts as cancel.
		if (choice[0] == null || choice[0].getPropertyName().equals("cancel")) {
			return false;
		}
		Properties given = (Properties) choice[0].getNewValue();
		Properties change = given;
		// For configure, the new password replaces the one in login, so the login below uses it.
		// For any other choice, the window's properties go to the server unchanged.
		if (choice[0].getPropertyName().equals("configure")) {
			change = new Properties();
			change.setProperty("userName", login.getProperty("USER_NAME"));
			// The expired password is given as the current one.
			change.setProperty("curpassword", login.getProperty("PASSWORD"));
			change.setProperty("password", given.getProperty("password"));
			change.setProperty("age", given.getProperty("age"));
			login.setProperty("PASSWORD", given.getProperty("password"));
		}
		// Puts the session id left by the expired login in place before the change is sent.
		setParameter("jsessionid", NmsClientUtil.sessionId);
		// Anything but exactly "success" counts as a failure.
		if (!"success".equals(NmsClientUtil.changeTheGivenPassword(change))) {
			throw new ClientConnectionException(NmsClientUtil.GetString("webclient.admin.currentpassword.failure"));
		}
		// A failure of this second login propagates out of this method.
		NmsClientUtil.authenticateUser(login);
		return true;
	}

	/** Opens the NmsFrame of the class a menu item names. */
	private void openFrame(String className) {
		try {
			// The class needs a public no-argument constructor and must implement NmsFrame.
			// Otherwise the error is reported in a dialog, not thrown.
			NmsFrame frame = (NmsFrame) Class.forName(className).newInstance();
			frame.init(this);
			frame.setVisible(true);
		} catch (Exception e) {
			NmsClientUtil.err(nmsMainFrame, NmsClientUtil.GetString("Cannot open ") + className + ": " + e);
		}
	}

	public String getParameter(String name) {
		String value = (String) parameters.get(name);
		// A value set through setParameter wins; otherwise the host's parameter, or null.
		return value != null ? value : super.getParameter(name);
	}

	public void setParameter(String name, String value) {
		parameters.put(name, value);
	}

	public NmsMainFrame getNmsMainFrame() {
		return nmsMainFrame;
	}
}
