package com.adventnet.security.authorization;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The authorization engine of the server: answers what a user may do from the
 * security data.
 */
public interface AuthorizationEngineExt extends Remote {
	/**
	 * Implementations cast relapi to RelationalAPI; any other object fails with
	 * ClassCastException.
	 */
	public void init(Object relapi) throws RemoteException, AuthorizationException;
}
