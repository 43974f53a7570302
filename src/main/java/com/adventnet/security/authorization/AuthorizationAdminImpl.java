package com.adventnet.security.authorization;

import com.adventnet.nms.store.relational.RelationalAPI;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The authorization admin API. The settings are set by NmsAuthManager before
 * a custom admin class is initialised.
 */
public class AuthorizationAdminImpl extends UnicastRemoteObject implements AuthorizationAdmin {
	/** New users start with status "new" and must change their password. */
	public static boolean changePasswordForNewUser = false;

	/** Changes are written back to conf/securitydbData.xml. */
	public static boolean persistDataInXML = true;

	/** Milliseconds between two checks for expired users; 0 checks none. */
	public static long intervalForExpirationCheck = 0;

	/**
	 * There is one timer for the whole class. Each init cancels the previous one, so only the
	 * latest interval runs.
	 */
	private static Timer expirationTimer = null;

	RelationalAuthData authData = null;

	public AuthorizationAdminImpl() throws RemoteException {
		super();
	}

	/**
	 * The static settings are read at this call, so they must be set before init; later changes do
	 * not reach this instance.
	 */
	public void init(Object relapi) throws RemoteException, AuthorizationException {
		authData = new RelationalAuthData();
		authData.setPersistDataInXML(persistDataInXML);
		authData.init((RelationalAPI) relapi);
		synchronized (AuthorizationAdminImpl.class) {
			if (expirationTimer != null) {
				expirationTimer.cancel();
				expirationTimer = null;
			}
			if (intervalForExpirationCheck > 0) {
				// The timer is a daemon, so it does not keep the JVM alive. The first check comes
				// one full interval after init.
				expirationTimer = new Timer(true);
				expirationTimer.schedule(new TimerTask() {
					public void run() {
						checkUserExpiration();
					}
				}, intervalForExpirationCheck, intervalForExpirationCheck);
			}
		}
	}

	/** Marks the accounts whose user expiry time has passed as userExpired. */
	void checkUserExpiration() {
		try {
			Hashtable expiry = authData.getUserExpirationTable();
			long now = System.currentTimeMillis();
			for (Enumeration users = expiry.keys(); users.hasMoreElements();) {
				String userName = (String) users.nextElement();
				long expiryTime = ((Long) expiry.get(userName)).longValue();
				// An expiry time of 0 means the user never expires.
				if (expiryTime != 0 && now > expiryTime) {
					authData.setUserStatus(userName, "userExpired", "NULL");
				}
			}
		} catch (AuthorizationException e) {
			e.printStackTrace();
		}
	}

	public void updateXML() throws RemoteException, AuthorizationException {
		authData.updateXML();
	}

	/**
	 * Changes the password after checking the old one, sets its age in days and
	 * enables an account whose password had expired or was new.
	 */
	public boolean changePassword(String userName, String oldPassword, String newPassword, int passwordAge)
			throws RemoteException, AuthorizationException {
		boolean changed = authData.changePass(userName, oldPassword, newPassword);
		authData.setPasswdAge(userName, "NULL", passwordAge);
		enableAfterPasswordChange(userName);
		return changed;
	}

	/**
	 * Keeps the password and starts its expiry again from the age it has.
	 * Answers false for an unknown user.
	 */
	public boolean resetPassword(String userName) throws RemoteException, AuthorizationException {
		if (!authData.isUserNamePresent(userName)) {
			return false;
		}
		// The user was found just above, so the age entry is an Integer and not null.
		Integer age = (Integer) authData.getAllAttributes(userName, "NULL").get("passwdage");
		authData.setPasswdAge(userName, "NULL", age.intValue());
		enableAfterPasswordChange(userName);
		return true;
	}

	private void enableAfterPasswordChange(String userName) throws AuthorizationException {
		String status = authData.getUserStatus(userName, "NULL");
		// Only these two statuses are turned to enabled. disabled, userExpired and the others stay
		// as they are.
		if ("passwordExpired".equals(status) || "new".equals(status)) {
			authData.setUserStatus(userName, "enabled", "NULL");
		}
	}
}
