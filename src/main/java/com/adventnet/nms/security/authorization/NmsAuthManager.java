/*
 * Starts the audit, authorization-engine and authorization-admin services, publishes them through
 * NmsUtil and the RMI registry, and hands them to an AuthServerBE. callMain takes one of two
 * argument paths. Up to four arguments are positional and go through doInitialization, which
 * builds only the engine and admin. More arguments are parsed as named options, which also create
 * the audit API and set the XML and authorization flags. After either path the admin is published,
 * the security configuration may be loaded, and a SecuredAdminAPI is initialised. shutDown relies
 * on the fields set here to save XML, unexport the services and unbind their names.
 */
package com.adventnet.nms.security.authorization;

import com.adventnet.nms.rmi.RMIUtil;
import com.adventnet.nms.security.audit.NmsAuditAPI;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.CommonModuleAPI;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.ParseOptions;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.RunProcessInterface;
import com.adventnet.security.audit.AuditAPI;
import com.adventnet.security.authorization.AuthorizationAdmin;
import com.adventnet.security.authorization.AuthorizationAdminImpl;
import com.adventnet.security.authorization.AuthorizationEngineExt;
import com.adventnet.security.authorization.AuthorizationException;
import com.adventnet.security.authorization.CustomViewScopeAPI;
import com.adventnet.security.authorization.SecuredAdminAPI;
import com.adventnet.security.authorization.SecurityConfReader;

import java.rmi.server.UnicastRemoteObject;

public class NmsAuthManager implements RunProcessInterface
{
	/**
	 * These names are shared by NmsUtil.setAPI, by the RMI binding and by the unbinding in
	 * shutDown.
	 */
	static String AUTH_ENGINE_REG_NAME = "NmsAuthEngineAPI";
	static String AUTH_ADMIN_REG_NAME = "NmsAuthAdminAPI";
	static String SECURED_AUTH_ADMIN_REG_NAME = "SecuredAdminAPI";
	static String AUDIT_API_REG_NAME = "NmsAuditAPI";
	
	boolean isInitialized = false;    
	AuthorizationEngineExt authEngine = null;
	AuthorizationAdmin authAdmin = null;
    	AuditAPI auditAPI = null;
	/**
	 * The defaults hold unless the named-option path overrides them. The positional path never
	 * changes them, so there persistDataInXML stays true and updateXMLDuringShutDown stays false.
	 */
	boolean persistDataInXML = true;
	boolean updateXMLDuringShutDown = false;
	/**
	 * This is set only on the named-option path, and only to true when the option is exactly
	 * "true".
	 */
	static boolean doAuthorization = false;
	
	public void callMain(String argArr[])
	{
		RelationalAPI rdb = NmsUtil.relapi;
		if(rdb == null)
		{
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("NmsAuthManager : failed to get instance of RelationaAPI "), null);
			// isInitialized is set even though no service was created.
			isInitialized = true;
			return;
		}
		NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Main called : NmsAuthManager"), 3);
		if(argArr.length <= 4)
		{
			doInitialization(argArr,rdb);
		}
		else
		{
			String usageStr = "java com.adventnet.nms.security.authorization.NmsAuthManager [ AuthorizationEngineImpl ] [ AuthorizationAdminImpl ] [ time_interval_for_security_scheduler_in_ms ] [ change_password_for_firsttime_login ] [ persist_data_in_XML ] [ update_XML_during_shutdown ] [ authorization_for_security_administration] [AuthAuditAPIImpl]";
			String[] options =  { "AuthorizationEngineImpl","AuthorizationAdminImpl","time_interval_for_security_scheduler_in_ms","change_password_for_firsttime_login", "persist_data_in_XML","update_XML_during_shutdown", "authorization_for_security_administration","AuthAuditAPIImpl"};
			String[] values = {null,null,null,null,null,null,null, null};
			ParseOptions parse = new ParseOptions(argArr,options,values,usageStr);

			try
	        	{
    				// The audit API is built first and published on its own. A failure here is
    				// logged and does not stop the engine and admin setup below.
    				if( (values[7] != null) && ( !values[7].equals("NULL") ) )
    				{
				    	auditAPI = (AuditAPI) Class.forName(values[7]).newInstance();
				}
				else
				{
					auditAPI = new NmsAuditAPI ();
				}
				auditAPI.init(rdb);
				NmsUtil.setAPI(this.AUDIT_API_REG_NAME,(CommonModuleAPI)auditAPI);
				RMIUtil.bindObjectInRegistry(auditAPI, this.AUDIT_API_REG_NAME,true);
			}
			catch (Exception ex)
			{
	    			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("NmsAuthManager : Exception in initializing AuditAPI") + ex.getMessage(), null);
			}

			try
			{
				if( (values[0] != null) && ( !values[0].equals("NULL") ) )
				{
					authEngine = (AuthorizationEngineExt) Class.forName(values[0]).newInstance();
				}
				else
				{
					authEngine = new NmsAuthorizationEngine ();
				}
				authEngine.init(rdb);
			}
			catch (Exception ex)
			{
				NmsLogMgr.MISCERR.fail(NmsUtil.GetString("NmsAuthManager : Exception in initializing AuthorizationEngine ") + ex.getMessage(), null);
			}
		
			NmsUtil.setAPI(this.AUTH_ENGINE_REG_NAME,(CommonModuleAPI)authEngine);
			RMIUtil.bindObjectInRegistry(authEngine, this.AUTH_ENGINE_REG_NAME,true);

			try
			{
				boolean changePasswordForNewUser = false;
				// Each flag changes only when its option is present and not "NULL". Any other
				// text, such as "yes", counts as false.
				if(values[3] != null && !values[3].equals("NULL"))
					changePasswordForNewUser = values[3].equals("true");
				if(values[4] != null && !values[4].equals("NULL"))
					persistDataInXML = values[4].equals("true");
				if(values[5] != null && !values[5].equals("NULL"))
					updateXMLDuringShutDown = values[5].equals("true");
				if(values[1] != null && !values[1].equals("NULL"))
				{
					// For a custom admin class, the settings go into static fields of
					// AuthorizationAdminImpl after the instance is created and before init.
					authAdmin = (CustomViewScopeAPI) Class.forName(values[1]).newInstance();
					AuthorizationAdminImpl.changePasswordForNewUser = changePasswordForNewUser;
					AuthorizationAdminImpl.persistDataInXML = persistDataInXML;
					try
					{
						// Example: "60000" gives 60000. An absent or non-numeric value makes
						// parseLong throw, which falls back to 0.
						AuthorizationAdminImpl.intervalForExpirationCheck = Long.parseLong(values[2]);
					}
					catch (Exception e)
					{
						AuthorizationAdminImpl.intervalForExpirationCheck = 0;
					}
				}
				else
					authAdmin = new NmsAuthorizationAdmin(values[2],changePasswordForNewUser,persistDataInXML);
				doAuthorization = "true".equals(values[6]);
				authAdmin.init(rdb);
			}
			catch (Exception ex)
			{
				NmsLogMgr.MISCERR.fail(NmsUtil.GetString("NmsAuthManager : Exception in initializing AuthorizationAdmin ") + ex.getMessage(), null);
			}
		}
		// Both argument paths reach this point, so the admin is always registered and bound here.
		NmsUtil.setAPI(this.AUTH_ADMIN_REG_NAME,(CommonModuleAPI)authAdmin);
		RMIUtil.bindObjectInRegistry(authAdmin, this.AUTH_ADMIN_REG_NAME,true);

		//read the security configuration when data is persisted in XML, otherwise only on a fresh start
		if (persistDataInXML || (!persistDataInXML && NmsUtil.isFreshStart()))  
		{
			SecurityConfReader readConf = new SecurityConfReader();
			try
			{
				// Reads the security configuration under the server root directory into the
				// relational store. A read failure is logged and startup continues.
				readConf.process(rdb,PureUtils.rootDir);
			}
			catch(AuthorizationException ae)
			{
				ae.printStackTrace();
				NmsLogMgr.MISCERR.fail(NmsUtil.GetString("NmsAuthManager : Unable to read from security conf") + ae.getMessage(), null);			
			}
		}
		try{	
			// This API is registered with NmsUtil only and is not bound in the RMI registry, so
			// shutDown does not unbind it.
			SecuredAdminAPI securedAdminApi=new NmsSecuredAdminAPI();
			securedAdminApi.init(rdb);
			NmsUtil.setAPI(this.SECURED_AUTH_ADMIN_REG_NAME,(CommonModuleAPI)securedAdminApi);
		}
		catch (Exception ex)
		{
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("NmsAuthManager : Exception in initializing SecuredAdminAPI") + ex.getMessage(), null);
		}
		// On the positional path auditAPI is still null when passed here.
		AuthServerBE serverBE = new AuthServerBE(authAdmin,authEngine,auditAPI,persistDataInXML);
		isInitialized = true;
	}

	void doInitialization(String argArr[], RelationalAPI rdb)
	{
		// Missing positions get defaults: no engine or admin class ("NULL"), interval "0" and
		// changePassword "false". Example: {"NULL","NULL","30000","true"} builds
		// NmsAuthorizationEngine and NmsAuthorizationAdmin("30000", true, true).
		String[] values = new String[4];
		switch(argArr.length)
		{
			case 0:
				values[0] = "NULL";
				values[1] = "NULL";
				values[2] = "0";
				values[3] = "false";
				break;
			case 1:
				values[0] = argArr[0];
				values[1] = "NULL";
				values[2] = "0";
				values[3] = "false";
				break;
			case 2:
				values[0] = argArr[0];
				values[1] = argArr[1];
				values[2] = "0";
				values[3] = "false";
				break;
			case 3:
				values[0] = argArr[0];
				values[1] = argArr[1];
				values[2] = argArr[2];
				values[3] = "false";
				break;
			case 4:
				values[0] = argArr[0];
				values[1] = argArr[1];
				values[2] = argArr[2];
				values[3] = argArr[3];
				break;
		}
		try
		{
			if(!values[0].equals("NULL"))
			{
				authEngine = (AuthorizationEngineExt) Class.forName(values[0]).newInstance();
			}
			else
			{
				authEngine = new NmsAuthorizationEngine ();
			}
			authEngine.init(rdb);
		}
		catch (Exception ex)
		{
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("NmsAuthManager : Exception in initializing AuthorizationEngine ") + ex.getMessage(), null);
		}
		// The engine is published here, and the admin is published later in callMain after this
		// method returns.
		NmsUtil.setAPI(this.AUTH_ENGINE_REG_NAME,(CommonModuleAPI)authEngine);
		RMIUtil.bindObjectInRegistry(authEngine, this.AUTH_ENGINE_REG_NAME,true);

		try
		{
			if(!values[1].equals("NULL"))
			{
				authAdmin = (CustomViewScopeAPI) Class.forName(values[1]).newInstance();
			}
			else
			{
				boolean changePasswordForNewUser = values[3].equals("true");
				authAdmin = new NmsAuthorizationAdmin(values[2],changePasswordForNewUser, persistDataInXML);
			}
			authAdmin.init(rdb);
		}
		catch (Exception ex)
		{
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("NmsAuthManager : Exception in initializing AuthorizationAdmin ") + ex.getMessage(), null);
		}

	}

    
	public static void main(String argArr[])
	{
		NmsAuthManager nmsAM = new NmsAuthManager();
		nmsAM.callMain(argArr);
	}

	public boolean isInitialized(){return isInitialized;}
	
	public void shutDown()
	{
		try
		{
			// Only the named-option path can turn this flag on.
			if(updateXMLDuringShutDown)
				authAdmin.updateXML();
		}
		catch(Exception e)
		{
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while udpating securityDBData.xml file during ShutDown ")+e.getMessage(), null);
		}
		try
		{
			// auditAPI is never set on the positional path.
			if(auditAPI != null)
				UnicastRemoteObject.unexportObject(auditAPI,true);
			// These three calls share one try block. If an earlier unexport throws, the later
			// objects stay exported and the error is logged.
			UnicastRemoteObject.unexportObject(authAdmin,true);
			UnicastRemoteObject.unexportObject(authEngine,true);
		}
		catch(Exception e)
		{
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while unexporting ")+e.getMessage(), null);
		}

		try
		{
			// The audit name is unbound even on the positional path, where it was never bound.
			NmsUtil.unbindObjectFromRegistry(AUTH_ADMIN_REG_NAME);
			NmsUtil.unbindObjectFromRegistry(AUTH_ENGINE_REG_NAME);
			NmsUtil.unbindObjectFromRegistry(AUDIT_API_REG_NAME);
		}
		catch(Exception e){
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while unbinding ")+e.getMessage(), null);
		}
	}

}
