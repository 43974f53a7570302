/*
 * Audit API whose backing RelationalAuthAuditAPI is created only in init.
 */
package com.adventnet.nms.security.audit;

import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.CommonModuleAPI;
import com.adventnet.security.audit.AuditAPI;
import com.adventnet.security.authorization.AuthorizationException;
import com.adventnet.security.authorization.RelationalAuthAuditAPI;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * The default audit API of the server, over the audit table of RelationalAuthAuditAPI.
 */
public class NmsAuditAPI extends UnicastRemoteObject implements AuditAPI, CommonModuleAPI
{
	RelationalAuthAuditAPI authAudit = null;

	public NmsAuditAPI() throws RemoteException
	{
		super();
	}

	/**
	 * Must be called before the audit table is used, since authAudit stays null until then. The
	 * argument is cast, so a non-RelationalAPI fails with ClassCastException.
	 */
	public void init(Object relapi) throws RemoteException, AuthorizationException
	{
		authAudit = new RelationalAuthAuditAPI();
		authAudit.init((RelationalAPI) relapi);
	}
}
