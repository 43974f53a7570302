/*
 * Remote administration interface: it initialises the security data, writes it back to XML, and
 * changes or resets a user's password.
 */
package com.adventnet.security.authorization;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The administration API of the security data.
 */
public interface AuthorizationAdmin extends Remote {
	/**
	 * The implementation shown casts relapi to RelationalAPI, so any other type fails.
	 */
	public void init(Object relapi) throws RemoteException, AuthorizationException;

	public void updateXML() throws RemoteException, AuthorizationException;

	public boolean changePassword(String userName, String oldPassword,
			String newPassword, int passwordAge) throws RemoteException,
			AuthorizationException;

	public boolean resetPassword(String userName) throws RemoteException,
			AuthorizationException;
}
