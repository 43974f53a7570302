package com.adventnet.security.authentication;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Properties;

/**
 * Login by challenge and response: the client asks for a challenge, answers
 * with the key that AuthUtil.getChallengeKey computes from it and the password,
 * and the server verifies that key.
 */
public interface AuthenticationAPI extends Remote {
	public void init(Object obj) throws RemoteException, AuthenticationException;

	/**
	 * The answer from AuthUtil.getChallengeKey for this challenge goes into the ticket's key.
	 */
	public String getChallenge(String userName, Properties props)
			throws RemoteException, AuthenticationException;

	/**
	 * True when the key matches. A refusal for a reason comes as an AuthenticationException with
	 * its error code.
	 */
	public boolean verifyCredentials(String userName, AuthenticationTicket ticket)
			throws RemoteException, AuthenticationException;
}
