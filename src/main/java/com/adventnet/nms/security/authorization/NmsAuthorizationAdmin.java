package com.adventnet.nms.security.authorization;

import com.adventnet.nms.util.CommonModuleAPI;
import com.adventnet.security.authorization.AuthorizationAdminImpl;

import java.rmi.RemoteException;

/**
 * The default administration API of the server, with the settings of the module.
 */
public class NmsAuthorizationAdmin extends AuthorizationAdminImpl implements CommonModuleAPI
{
	/**
	 * @param interval the interval of the user expiry check in ms; null, not a number or 0 turns it off
	 * @param changePasswordForNewUser whether users added from now on start as "new"
	 * @param persistDataInXML whether changes are written to the XML as they are made
	 */
	public NmsAuthorizationAdmin(String interval, boolean changePasswordForNewUser, boolean persistDataInXML) throws RemoteException
	{
		super();
		// These are static fields of AuthorizationAdminImpl, so the last instance constructed sets
		// them for all instances, NmsSecuredAdminAPI included.
		AuthorizationAdminImpl.changePasswordForNewUser = changePasswordForNewUser;
		AuthorizationAdminImpl.persistDataInXML = persistDataInXML;
		try
		{
			// This is assigned after super(), so the superclass constructor still sees the
			// previous settings.
			AuthorizationAdminImpl.intervalForExpirationCheck = Long.parseLong(interval);
		}
		catch (Exception e)
		{
			AuthorizationAdminImpl.intervalForExpirationCheck = 0;
		}
	}
}
