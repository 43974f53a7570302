/*
 * Remote engine object that is exported when constructed and that, on init, builds its own
 * RelationalAuthData over the given database handle.
 */
package com.adventnet.security.authorization;

import com.adventnet.nms.store.relational.RelationalAPI;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * The authorization engine over the security data in the database.
 */
public class AuthorizationEngineImpl extends UnicastRemoteObject implements AuthorizationEngineExt {
	RelationalAuthData authData = null;

	public AuthorizationEngineImpl() throws RemoteException {
		super();
	}

	/**
	 * Each call replaces authData with a new instance; a relapi that is not a RelationalAPI fails
	 * the cast.
	 */
	public void init(Object relapi) throws RemoteException, AuthorizationException {
		authData = new RelationalAuthData();
		authData.init((RelationalAPI) relapi);
	}
}
