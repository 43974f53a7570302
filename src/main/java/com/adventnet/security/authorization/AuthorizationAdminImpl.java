package com.adventnet.security.authorization;

/**
 * The authorization admin API. The settings are set by NmsAuthManager before
 * a custom admin class is initialised.
 */
public class AuthorizationAdminImpl {
	/** New users start with status "new" and must change their password. */
	public static boolean changePasswordForNewUser = false;

	/** Changes are written back to conf/securitydbData.xml. */
	public static boolean persistDataInXML = true;

	/** Milliseconds between two checks for expired users; 0 checks none. */
	public static long intervalForExpirationCheck = 0;
}
