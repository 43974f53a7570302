package com.adventnet.security.audit;

import com.adventnet.security.authorization.AuthorizationException;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The audit API of the server: records who did what, when, and with what outcome.
 */
public interface AuditAPI extends Remote {
	/**
	 * The database API is passed as a plain Object.
	 */
	public void init(Object relapi) throws RemoteException, AuthorizationException;
}
