/*
 * Holds the BE's security APIs in static fields that any code can read.
 */
package com.adventnet.nms.security.authorization;

import com.adventnet.security.audit.AuditAPI;
import com.adventnet.security.authorization.AuthorizationAdmin;
import com.adventnet.security.authorization.AuthorizationEngineExt;

/**
 * Keeps the administration, engine and audit APIs of the BE.
 */
public class AuthServerBE
{
	public static AuthorizationAdmin authAdmin = null;
	public static AuthorizationEngineExt authEngine = null;
	public static AuditAPI auditAPI = null;
	public static boolean persistDataInXML = true;

	/**
	 * Each construction overwrites all four statics, so readers see the last one built. Until then
	 * persistDataInXML is true and the others are null.
	 */
	public AuthServerBE(AuthorizationAdmin admin, AuthorizationEngineExt engine, AuditAPI audit, boolean persistDataInXML)
	{
		AuthServerBE.authAdmin = admin;
		AuthServerBE.authEngine = engine;
		AuthServerBE.auditAPI = audit;
		AuthServerBE.persistDataInXML = persistDataInXML;
	}
}
