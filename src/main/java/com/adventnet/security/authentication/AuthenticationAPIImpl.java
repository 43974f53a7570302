/*
 * Implements a remote challenge-response login over RMI. getChallenge reads the user's stored
 * password, makes 10 random bytes into a challenge string and hashes user name, stored password
 * and challenge with SHA. It stores that digest in keys against the user name and returns only the
 * challenge. The client sends its own digest to verifyCredentials, which accepts it only if keys
 * maps it to the same user, then checks account status and expiry times. init must run first
 * because it creates relAuthenAPI and authAudit; clientProp and ticketProp carry per-request
 * details to notify and audit.
 */
package com.adventnet.security.authentication;

import com.adventnet.management.i18n.AdventNetResourceBundle;
import com.adventnet.nms.commonbe.GenericBEAPI;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.security.authorization.AuthorizationException;
import com.adventnet.security.authorization.RelationalAuthAuditAPI;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * This API is responsible for the core Authentication Process by implementing
 * the Authentication interface.
 */
public class AuthenticationAPIImpl extends UnicastRemoteObject implements
		AuthenticationAPI {

	/**
	 * Constructors method.
	 *
	 * @throws RemoteException if any Error.
	 */
	public AuthenticationAPIImpl() throws RemoteException {
		// The no-argument UnicastRemoteObject constructor exports this object for remote calls;
		// keys and failedcount live for the object's lifetime, while passwds stays null until
		// getChallenge fills it.
		super();
		keys = new Hashtable();
		failedcount = new Hashtable();
	}

	// for storing the key against the usermame
	Hashtable keys = null;

	// for storing the passwords and usernames
	Hashtable passwds = null;

	// for storing the failed login count against the username
	Hashtable failedcount = null;

	/**
	 * Created and initialised in init; audit synchronizes on it, so no login path may run before
	 * init.
	 */
	RelationalAuthAuditAPI authAudit = null;

	/**
	 * Source of user records, passwords and statuses; init gives it securityConfPath before
	 * calling its init.
	 */
	public RelationalAuthenticationAPI relAuthenAPI = null;

	/**
	 * Charset used to turn user name, password and challenge into digest bytes; if getBytes with
	 * it throws, the platform default is used.
	 */
	private static final String ENC = "ISO8859_1";
	/**
	 * Property key under which each outcome's reason, such as INVALID_PASSWORD, is recorded for
	 * observers.
	 */
	private static final String info = "OPERATION_INFO";
	private static final String failure = "Login_Failure";
	private static final String success = "Login_Success";
	/**
	 * Connection details of the current request; both synchronized entry points reset it, and
	 * notify hands it on.
	 */
	private Properties clientProp = null;
	GenericBEAPI genericBE = null;
	/**
	 * Maximum failed digest attempts before lockout; 0 or less turns counting off. It is static,
	 * so one limit applies to every instance.
	 */
	protected static int failed = 0;

	/**
	 * Copied into RelationalAuthenticationAPI.databaseName at the end of init, so it must be set
	 * before init.
	 */
	public static String databaseName = null;
	/**
	 * Used only inside init, so setSecurityConfPath affects later init calls only.
	 */
	String securityConfPath = ".";

	// Method to initialize the Authentication
	public void init(Object obj) throws RemoteException, AuthenticationException {
		// Only a RelationalAPI is accepted; null fails the instanceof test and is rejected too.
		if (obj instanceof RelationalAPI) {
			authRelAPI = (RelationalAPI) obj;
		} else {
			throw new AuthenticationException(AdventNetResourceBundle
					.getInstance().getString("RelationalAPI"));
		}

		// The path is set before init so the store's initialisation can use it.
		relAuthenAPI = new RelationalAuthenticationAPI();
		relAuthenAPI.setSecurityConfPath(securityConfPath);
		relAuthenAPI.init(authRelAPI);
		authAudit = new RelationalAuthAuditAPI();
		// Any audit setup failure is rethrown with its message only.
		try {
			authAudit.init(authRelAPI);
		} catch (Exception ex) {
			throw new AuthenticationException(ex.getMessage());
		}
		RelationalAuthenticationAPI.databaseName = databaseName;
		return;
	}

	RelationalAPI authRelAPI = null;

	public String getChallenge(String userName) throws RemoteException,
			AuthenticationException {
		// With null properties an unknown user is rejected without notifying observers.
		return getChallenge(userName, null);
	}

	/*
	 * This function is used to get a "challenge" or a token for authentication.
	 * This function is called by the client when he/she connects to the server.
	 * And the same is sent to the client. The client must then return a password
	 * digest or key using this challenge. For that use the getChallengeKey()
	 * method and pass it to the verifyCredentials method.
	 */
	public synchronized String getChallenge(String userName, Properties userprop)
			throws RemoteException, AuthenticationException {
		// Clears details of an earlier request so a failure notice carries only this call's
		// details.
		clientProp = null;
		// Maps user names to stored passwords; the entry for userName is read below, and a missing
		// entry means no such user.
		passwds = relAuthenAPI.getUserAndPasswords(userName);

		if (userName == null) {
			throw new AuthenticationException(AdventNetResourceBundle
					.getInstance().getString("userName is NULL"));
		}

		String pwd = (String) passwds.get(userName);
		if (pwd == null) {
			// Only when the caller sends properties: four known client keys are renamed for
			// observers, reason, time and name are added, and observers are told of the failure;
			// errors there are printed so "No such user" is still thrown.
			if (userprop != null) {
				Enumeration props = userprop.propertyNames();
				try {
					while (props.hasMoreElements()) {
						String propName = (String) props.nextElement();
						if (propName.equals("hostname")) {
							setUserProperties("CLIENT_IPADDRESS", userprop
									.getProperty(propName));
						} else if (propName.equals("hostport")) {
							setUserProperties("FE_SERVER_PORT", userprop
									.getProperty(propName));
						} else if (propName.equals("webserveraddress")) {
							setUserProperties("FE_SERVER_NAME", userprop
									.getProperty(propName));
						} else if (propName.equals("servertype")) {
							setUserProperties("SERVER_TYPE", userprop
									.getProperty(propName));
						}
					}
					setUserProperties(info, "INVALID_USERNAME");
					setUserProperties("REQUEST_TIME",
							new Date(System.currentTimeMillis()).toString());
					setUserProperties("USER_NAME", userName);
					notify(failure);
				} catch (Exception ex) {
					System.err
							.println("Exception while notifying ClientConnectionObserver"
									+ ex.getMessage());
				}
			}// user properties
			throw new AuthenticationException(AdventNetResourceBundle
					.getInstance().getString("No such user"));
		}
		// The algorithm depends on the JVM vendor; if it is unavailable the catch below turns it
		// into "Error in computing digest".
		SecureRandom sr = null;
		try {
			String vendor = System.getProperty("java.vendor");
			if (vendor.equalsIgnoreCase("Sun Microsystems Inc.")) {
				sr = SecureRandom.getInstance("SHA1PRNG");
			} else if (vendor.equalsIgnoreCase("IBM Corporation")) {
				sr = SecureRandom.getInstance("IBMSecureRandom");
			} else {
				sr = SecureRandom.getInstance("SHA1PRNG");
			}
			// Now generate 10 random bytes
			byte[] bytearr = new byte[10];
			sr.nextBytes(bytearr);

			// Each signed byte is written in decimal and joined, so {-3, 0, 17} becomes "-3017";
			// 10 bytes give 10 to 40 characters.
			String genKey = convertToString(bytearr);

			// The order user name, password, challenge must match the client's digest order or the
			// stored key never matches.
			MessageDigest md = MessageDigest.getInstance("SHA");
			byte[] buf = null;

			buf = null;
			try {
				buf = userName.getBytes(ENC);
			} catch (Exception exp) {
				buf = userName.getBytes();
			}

			md.update(buf);
			buf = null;
			try {
				buf = pwd.getBytes(ENC);
			} catch (Exception exp) {
				buf = pwd.getBytes();
			}

			md.update(buf);
			buf = null;
			try {
				buf = genKey.getBytes(ENC);
			} catch (Exception exp) {
				buf = genKey.getBytes();
			}

			md.update(buf);
			buf = md.digest();

			String keyStr = convertToString(buf);
			buf = null;

			// The digest is the lookup key and the user the value; a repeat digest overwrites the
			// older entry.
			keys.put(keyStr, userName);

			return genKey;
		} catch (Exception e) {
			throw new AuthenticationException(AdventNetResourceBundle
					.getInstance().getString("Error in computing digest"));
		}

	}

	/*
	 * This method verifies the password sent by the client by digesting the
	 * password sent by the client along with Challenge,as that is would which
	 * would be sent by the client after getting challenge,and refere the hashtable.
	 */
	/* 
	 * And this method must receive the password digest to verify if the password
	 * is valid or not.
	 */
	public boolean verifyCredentials(String userName, String key)
			throws RemoteException, AuthenticationException {
		Hashtable attr = null;

		// Checks run in order: null name, unknown user, account expiry, lockout status, digest
		// match, other statuses, password expiry. Each rejection records a reason and notifies
		// observers; all but the null-name case also audit before returning false or throwing.
		String category = "Authentication";
		if (userName == null) {
			setUserProperties(info, "INVALID_USER");
			notify(failure);
			throw new AuthenticationException(AdventNetResourceBundle
					.getInstance().getString("No such user"));
		}

		// Yields the user's attributes; a null or empty table means the user is unknown.
		attr = relAuthenAPI.getAllUserAttributes(userName, "NULL");

		if (key != null) {
			if (attr == null || attr.size() == 0) {
				setUserProperties(info, "INVALID_USER");
				notify(failure);
				audit(userName, category, false);
				throw new AuthenticationException(AdventNetResourceBundle
						.getInstance().getString("No such user"));
			}

			// 0 means the account never expires; otherwise it is compared in epoch milliseconds,
			// and on expiry the stored status becomes userExpired.
			long expirydate = ((Long) attr.get("userexpirytime")).longValue();

			if (expirydate != 0) {
				if (System.currentTimeMillis() > expirydate) {
					setUserProperties(info, "USER_EXPIRED");
					notify(failure);
					relAuthenAPI.setUserStatus(userName, "userExpired", "NULL");
					audit(userName, category, false);
					throw new AuthenticationException(
							1, AdventNetResourceBundle
									.getInstance().getString(
											"User account is expired"));
				}
			}

			String status = (String) attr.get("status");

			// A locked account is refused before its digest is checked, so a correct password does
			// not unlock it.
			if (status.equals("loginFailed")) {
				setUserProperties(info, "MAXIMUM_FAILURE_ATTEMPT");
				notify(failure);
				audit(userName, category, false);
				throw new AuthenticationException(
						2,
						AdventNetResourceBundle
								.getInstance()
								.getString(
										"Maximum number of failed login attempts reached"));
			}

			// Accepted only if the digest was issued for this same user; removing it makes each
			// challenge usable once.
			if (keys.get(key) != null && userName.equals(keys.get(key))) {
				keys.remove(key);
			} else {// To avoid the unnecessary no. of keys to be stored
				// On a mismatch every outstanding digest for this user is dropped, so the next
				// attempt needs a new challenge.
				Enumeration ekeys = keys.keys();
				while (ekeys.hasMoreElements()) {
					String key_de = (String) ekeys.nextElement();

					if (userName.equals(keys.get(key_de))) {
						keys.remove(key_de);
					}
				}
				// With failed = 3 and no stored count: the first miss stores 1 then raises it to 2
				// and returns false, the second raises it to 3, and the third finds 3 not below 3,
				// sets loginFailed, resets to 1 and throws code 2. With failed = 1 the first miss
				// locks.
				if (failed >= 1) {
					Integer count = (Integer) failedcount.get(userName);
					if (count == null) {
						count = new Integer(1);
						failedcount.put(userName, count);
					}
					int failedLogins = count.intValue();
					if (failedLogins < failed) {
						failedLogins++;
						failedcount.put(userName, new Integer(failedLogins));
						setUserProperties(info, "INVALID_PASSWORD");
						notify(failure);
						audit(userName, category, false);
						return false;
					} else {
						relAuthenAPI.setUserStatus(userName, "loginFailed",
								"NULL");
						failedcount.put(userName, new Integer(1));
						setUserProperties(info, "INVALID_PASSWORD");
						notify(failure);
						audit(userName, category, false);
						throw new AuthenticationException(
								2,
								AdventNetResourceBundle
										.getInstance()
										.getString(
												"Maximum number of failed login attempts reached"));
					}
				} else {// failed counter is off
					setUserProperties(info, "INVALID_PASSWORD");
					notify(failure);
					audit(userName, category, false);
					return false;
				}
			}// keys.get(key) == null

			// After a matching digest, other statuses map to codes: userExpired 1, disabled 3,
			// passwordExpired 0, forcedOut 4, new 5, anything else -1; passwordExpired and new are
			// audited as successes because the digest was right.
			if (!status.equals("enabled")) {
				if (status.equals("userExpired")) {
					setUserProperties(info, "USER_EXPIRED");
					notify(failure);
					audit(userName, category, false);
					throw new AuthenticationException(
							1, AdventNetResourceBundle
									.getInstance().getString(
											"User account is expired"));
				} else if (status.equals("disabled")) {
					setUserProperties(info, "USER_DISABLED");
					notify(failure);
					audit(userName, category, false);
					throw new AuthenticationException(
							3, AdventNetResourceBundle
									.getInstance().getString(
											"User account is disabled"));
				} else if (status.equals("passwordExpired")) {
					setUserProperties(info, "PASSWORD_EXPIRED");
					notify(failure);
					audit(userName, category, true);
					throw new AuthenticationException(
							0,
							AdventNetResourceBundle.getInstance().getString(
									"User's password is expired"));
				} else if (status.equals("forcedOut")) {
					setUserProperties(info, "USER_FORCED_OUT");
					notify(failure);
					audit(userName, category, false);
					throw new AuthenticationException(
							4,
							AdventNetResourceBundle.getInstance().getString(
									"User account is forcedout"));
				} else if (status.equals("new")) {
					setUserProperties(info, "FIRST_LOGIN");
					notify(failure);
					// A first login resets the failure count even though it throws.
					failedcount.put(userName, new Integer(1));
					audit(userName, category, true);
					throw new AuthenticationException(
							5,
							AdventNetResourceBundle.getInstance().getString(
									"User first login"));
				}
				setUserProperties(info, "INVALID_PASSWORD");
				notify(failure);
				audit(userName, category, false);
				throw new AuthenticationException(-1);
			}

			// Reached only by enabled accounts; 0 means no password expiry, and on expiry the
			// status becomes passwordExpired so later logins get code 0 above.
			long expiryDate = ((Long) attr.get("passwordexpirytime"))
					.longValue();

			if (expiryDate != 0) {
				if (System.currentTimeMillis() > expiryDate) {
					setUserProperties(info, "PASSWORD_EXPIRED");
					notify(failure);
					relAuthenAPI.setUserStatus(userName, "passwordExpired",
							"NULL");
					audit(userName, category, false);
					throw new AuthenticationException(
							0,
							AdventNetResourceBundle.getInstance().getString(
									"User's password is expired"));
				}
			}

			// Success resets the count to 1, the value counting starts from.
			failedcount.put(userName, new Integer(1));
			audit(userName, category, true);
			return true;
		} else {// key == null
			// A null key is never looked up; it is audited as a failure and returns false.
			setUserProperties(info, "KEY_NULL");
			notify(failure);
			audit(userName, category, false);
			return false;
		}

	}

	/**
	 * Set by the ticket overload and read, then cleared, by audit; it is shared by all calls on
	 * this object.
	 */
	Properties ticketProp = null;

	// Records the ticket's user properties, then verifies the ticket's key
	public synchronized boolean verifyCredentials(String userName, AuthenticationTicket ticket)
			throws RemoteException, AuthenticationException {

		// Starts this request's connection details afresh.
		clientProp = null;
		String key = null;
		if (ticket != null) {
			key = ticket.getKey();
			ticketProp = ticket.getUserProperties();
			if (ticketProp != null) {
				Enumeration props = ticketProp.propertyNames();
				while (props.hasMoreElements()) {
					String propName = (String) props.nextElement();
					if (propName.equals("hostname")) {
						setUserProperties("CLIENT_IPADDRESS", ticketProp
								.getProperty(propName));
					} else if (propName.equals("hostport")) {
						setUserProperties("FE_SERVER_PORT", ticketProp
								.getProperty(propName));
					} else if (propName.equals("webserveraddress")) {
						setUserProperties("FE_SERVER_NAME", ticketProp
								.getProperty(propName));
					} else if (propName.equals("servertype")) {
						setUserProperties("SERVER_TYPE", ticketProp
								.getProperty(propName));
					}
				}// loop
				// Name and time are recorded only when the ticket has properties.
				setUserProperties("USER_NAME", userName);
				setUserProperties("REQUEST_TIME",
						new Date(System.currentTimeMillis()).toString());
			}// ticketProp
			// ticketProp stays set so audit can add the ticket's hostname.
			return verifyCredentials(userName, key);
		}// ticket
		// A null ticket returns false without notifying or auditing.
		return false;
	}

	/**
	 * True only when the status is exactly "enabled"; null names and unknown users throw.
	 */
	public boolean isUserEnabled(String userName) throws AuthenticationException {
		if (userName == null) {
			throw new AuthenticationException(AdventNetResourceBundle
					.getInstance().getString("userName is NULL"));
		}

		if (!isUserNamePresent(userName)) {
			throw new AuthenticationException(AdventNetResourceBundle
					.getInstance().getString("No such user"));
		}
		Hashtable attr = null;
		attr = relAuthenAPI.getAllUserAttributes(userName, "NULL");
		String status = (String) attr.get("status");

		if (status.equals("enabled")) {
			return true;
		}

		return false;
	}

	public boolean isPasswordAged(String userName)
			throws AuthenticationException {
		if (userName == null) {
			throw new AuthenticationException(AdventNetResourceBundle
					.getInstance().getString("userName is NULL"));
		}

		// The attributes are read once for this existence check and again below.
		if (!isUserNamePresent(userName)) {
			throw new AuthenticationException(AdventNetResourceBundle
					.getInstance().getString("No such user"));
		}

		Hashtable attr = null;

		attr = relAuthenAPI.getAllUserAttributes(userName, "NULL");

		// 0 means the password never expires; any other value is an epoch-millisecond deadline.
		long expiryDate = ((Long) attr.get("passwordexpirytime")).longValue();

		if (expiryDate == 0) {
			return false;
		}
		if (System.currentTimeMillis() > expiryDate) {
			return true;
		}
		return false;
	}

	/**
	 * Read only inside init, so it must be called before init to take effect.
	 */
	public void setSecurityConfPath(String path) {
		this.securityConfPath = path;
	}

	private boolean isUserNamePresent(String name)
			throws AuthenticationException {
		try {
			Hashtable hash = null;
			hash = relAuthenAPI.getAllUserAttributes(name, "NULL");
			// An empty attribute table means no such user; store errors are rethrown with their
			// message only.
			if (hash.size() != 0) {
				return true;
			} else {
				return false;
			}
		} catch (AuthenticationException ae) {
			throw new AuthenticationException(ae.getMessage());
		}
	}

	private void audit(String userName, String oprn, boolean status) {

		// The operation gets " : " and the hostname appended when the current ticket carried one.
		String tobeAudited = oprn;
		String category = "";
		String auditTime = new Timestamp(System.currentTimeMillis())
				.toString();
		String result = "";

		if (status) {
			result = "SUCCESS";
		} else {
			result = "FAILURE";
		}

		if (ticketProp != null) {
			String hostName = ticketProp.getProperty("hostname");
			if (hostName != null) {
				tobeAudited += " : " + hostName;
				System.out.println("USER : " + userName
						+ " authentication :" + result
						+ " The user properties are" + ticketProp);
			}
			// Clearing means a ticket's details are reported in at most one audit record.
			ticketProp.clear();
		} else {
			System.out.println("USER : " + userName + " authentication :"
					+ result);
		}
		category = "Authentication";
		// Locking on the shared audit writer serialises audit writes; each call builds its own
		// Properties.
		synchronized (authAudit) {
			Properties props = new Properties();
			try {
				props.put("userName", userName);
				props.put("operation", tobeAudited);
				props.put("auditTime", auditTime);
				props.put("status", status ? "SUCCESS" : "FAILURE");
				props.put("category", category);
				authAudit.audit(props);
			} catch (AuthorizationException aexp) {
				System.err.println(AdventNetResourceBundle.getInstance()
						.getString("Exception while auditing"));
				aexp.printStackTrace();
			}
		}
	}

	private static String convertToString(byte[] buf) {
		String keyString = "";
		for (int i = 0; i < buf.length; i++) {
			keyString = keyString + Byte.toString(buf[i]);
		}
		return keyString;
	}

	/**
	 * This method is used to set the client connection details.
	 *
	 * @param key
	 *            String object.
	 * @param value
	 *            String object.
	 */
	private void setUserProperties(String key, String value) {
		// Created on first use after each reset.
		if (clientProp == null) {
			clientProp = new Properties();
		}
		clientProp.setProperty(key, value);
	}

	/**
	 * This method is used to get the client connection details.
	 *
	 * @return Properties object containing the user properties.
	 */
	private Properties getUserProperties() {
		return clientProp;
	}

	/**
	 * This method is used to notify the client connection observer objects.
	 *
	 * @param type
	 *            String Object.
	 */
	private void notify(String type) {
		try {
			Properties properties = getUserProperties();
			// The observer class is found by name at each call; any failure, including its
			// absence, is printed and never affects the login outcome.
			Class upd = Class.forName("com.adventnet.nms.startnms.UpdateMaintainer");
			Method mtd = upd.getMethod("notify", new Class[] { String.class,
					Properties.class });
			mtd.invoke(upd, new Object[] { type, properties });
		} catch (Exception exp) {
			System.err.println("Error in notifying Client Connection Observer"
					+ exp.getMessage());
			exp.printStackTrace();
		}
	}

	/**
	 * Same reflective call, but with properties supplied by the caller instead of clientProp.
	 */
	public void notify(String type, Properties props) {
		try {
			Class upd = Class.forName("com.adventnet.nms.startnms.UpdateMaintainer");
			Method mtd = upd.getMethod("notify", new Class[] { String.class,
					Properties.class });
			mtd.invoke(upd, new Object[] { type, props });
		} catch (Exception exp) {
			System.err.println("Error in notifying Client Connection Observer"
					+ exp.getMessage());
			exp.printStackTrace();
		}
	}

}
