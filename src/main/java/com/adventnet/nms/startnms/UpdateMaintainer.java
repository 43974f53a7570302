package com.adventnet.nms.startnms;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.util.Properties;

/**
 * Passes the login events of the authentication API (Login_Success,
 * Login_Failure) with the client's details to the server log.
 */
public class UpdateMaintainer
{
	public static void notify(String type, Properties props)
	{
		// Login_Failure goes to MISCERR and every other type to MISCUSER. The type is also the key
		// of the translated text.
		NmsLogMgr log = "Login_Failure".equals(type) ? NmsLogMgr.MISCERR : NmsLogMgr.MISCUSER;
		log.log(NmsUtil.GetString(type) + " " + props, 2);
	}
}
