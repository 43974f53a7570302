/*
 * Looks up the authentication API by name on every call, so a registration made after this object
 * exists is still used.
 */
package com.adventnet.nms.security.authentication;

import com.adventnet.nms.util.NmsUtil;
import com.adventnet.security.authentication.AuthTicket;
import com.adventnet.security.authentication.AuthenticationAPI;
import com.adventnet.security.authentication.AuthenticationException;
import com.adventnet.security.authentication.RMIAccessAPI;
import com.adventnet.security.authentication.RMIAccessException;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * Hands out the module APIs of this JVM (NmsUtil.getAPI) to a client whose
 * ticket passes the registered NmsAuthenticationAPI, and refuses any other.
 */
public class RMIAccessAPIImpl extends UnicastRemoteObject implements RMIAccessAPI
{
	static String AUTH_API_NAME = "NmsAuthenticationAPI";

	public RMIAccessAPIImpl() throws RemoteException
	{
		super();
	}

	public String getChallenge(String userName) throws RemoteException, AuthenticationException
	{
		// Passes null as the second argument of getChallenge.
		return getAuthenticationAPI().getChallenge(userName, null);
	}

	public Remote getAPI(String userName, AuthTicket ticket, String apiName) throws RemoteException, AuthenticationException, RMIAccessException
	{
		// Credentials are checked before the API lookup, so an unauthenticated caller learns
		// nothing about which APIs exist.
		if(!getAuthenticationAPI().verifyCredentials(userName, ticket))
		{
			throw new RMIAccessException(NmsUtil.GetString("Access denied to ") + apiName);
		}
		Object api = NmsUtil.getAPI(apiName);
		// An unknown name or a non-remote API yields null rather than an exception.
		if(api instanceof Remote)
		{
			return (Remote) api;
		}
		return null;
	}

	private AuthenticationAPI getAuthenticationAPI() throws AuthenticationException
	{
		// A missing registration raises AuthenticationException, which both public methods pass on
		// to the caller.
		AuthenticationAPI authAPI = (AuthenticationAPI) NmsUtil.getAPI(AUTH_API_NAME);
		if(authAPI == null)
		{
			throw new AuthenticationException(NmsUtil.GetString("AuthenticationAPI is null"));
		}
		return authAPI;
	}
}
