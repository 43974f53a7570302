package com.adventnet.security.authorization;

import java.rmi.RemoteException;

/**
 * The administration API of the security data as the server's own modules use it.
 */
public interface SecuredAdminAPI {
	/**
	 * Unlike AuthorizationAdmin, this interface does not extend Remote.
	 */
	public void init(Object relapi) throws RemoteException, AuthorizationException;
}
