package com.adventnet.nms.security.authorization;

import com.adventnet.nms.util.CommonModuleAPI;
import com.adventnet.security.authorization.AuthorizationAdminImpl;
import com.adventnet.security.authorization.SecuredAdminAPI;

import java.rmi.RemoteException;

/**
 * The administration API that the server's own modules use (NmsUtil.getAPI("SecuredAdminAPI")).
 */
public class NmsSecuredAdminAPI extends AuthorizationAdminImpl implements SecuredAdminAPI, CommonModuleAPI
{
	/**
	 * Takes no settings of its own, so it runs with the static settings AuthorizationAdminImpl
	 * last received.
	 */
	public NmsSecuredAdminAPI() throws RemoteException
	{
		super();
	}
}
