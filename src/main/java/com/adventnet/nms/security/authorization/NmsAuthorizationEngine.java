/*
 * Only adds the CommonModuleAPI type to AuthorizationEngineImpl. Its sole constructor defers to
 * the superclass and may throw RemoteException.
 */
package com.adventnet.nms.security.authorization;

import com.adventnet.nms.util.CommonModuleAPI;
import com.adventnet.security.authorization.AuthorizationEngineImpl;

import java.rmi.RemoteException;

/**
 * The default authorization engine of the server.
 */
public class NmsAuthorizationEngine extends AuthorizationEngineImpl implements CommonModuleAPI
{
	public NmsAuthorizationEngine() throws RemoteException
	{
		super();
	}
}
