package com.adventnet.security.authentication;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Hands out the module APIs of the server to a client that authenticates by
 * challenge and response.
 */
public interface RMIAccessAPI extends Remote {
	public String getChallenge(String userName) throws RemoteException,
			AuthenticationException;

	/**
	 * The ticket's key answers the challenge that getChallenge gave for the same user.
	 */
	public Remote getAPI(String userName, AuthTicket ticket, String apiName)
			throws RemoteException, AuthenticationException, RMIAccessException;
}
