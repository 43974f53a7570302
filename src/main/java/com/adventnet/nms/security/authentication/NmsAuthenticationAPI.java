package com.adventnet.nms.security.authentication;

import com.adventnet.nms.util.CommonModuleAPI;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.security.authentication.AuthenticationAPIImpl;

import java.rmi.RemoteException;
import java.util.Properties;

/**
 * NMS extension of com.adventnet.security.authentication.AuthenticationAPIImpl that sets the
 * NMS database name and security configuration path.
 */

public class NmsAuthenticationAPI extends AuthenticationAPIImpl implements CommonModuleAPI
{
	//invoked for NmsAuthenticationAPI without setting the maximumAllowedLoginFailedCount 
	public NmsAuthenticationAPI() throws RemoteException
	{
		String path = PureUtils.rootDir;
		databaseName = PureServerUtils.getDatabaseName ();
		// The security configuration is looked up under the NMS root directory, so the root must
		// already be known when this runs.
		super.setSecurityConfPath (path);
	}

	//invoked for NmsAuthenticationAPI by setting the maximumAllowedLoginFailedCount as Integer
	public NmsAuthenticationAPI(String allowedLoginFailedCount) throws RemoteException
	{
		String path = PureUtils.rootDir;
		databaseName = PureServerUtils.getDatabaseName ();
		super.setSecurityConfPath (path);
		// Throws NumberFormatException from the constructor if the count is not a decimal integer;
		// callers pass "0" when no count was given.
		failed=new Integer (allowedLoginFailedCount);
	}
	
	/**
	 * Passes the event on to the superclass.
	 * @param eventType - type of the event
	 * @param properties - user and domain details as properties
	 */
	public void notify(String eventType,Properties properties)
	{
		super.notify(eventType,properties);
	}
	
}
