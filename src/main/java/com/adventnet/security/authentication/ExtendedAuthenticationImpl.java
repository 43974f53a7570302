package com.adventnet.security.authentication;

import com.adventnet.nms.security.authentication.NmsAuthenticationAPI;

import java.rmi.RemoteException;
import java.util.Hashtable;

/**
 * This API is responsible for the core Authentication Process by implementing
 * the Authentication interface
 */
public class ExtendedAuthenticationImpl extends NmsAuthenticationAPI {

	private static RelationalAuthenticationAPI relAuthenticationAPI = null;

	/**
	 * Constructors method.
	 *
	 * @throws RemoteException if any Error.
	 */
	public ExtendedAuthenticationImpl() throws RemoteException {
		super();
	}

	public void init(Object obj) throws RemoteException,
			AuthenticationException {
		super.init(obj);
		// Copies the API into the static field for getCredentialsForUser. The last instance
		// initialised wins.
		this.relAuthenticationAPI = this.relAuthenAPI;
	}

	public static Hashtable getCredentialsForUser(String userName) {
		try {
			return relAuthenticationAPI.getUserAndPasswords(userName);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Returned before init or when the lookup fails.
		return null;
	}
}
