/*
 * Starts the authentication service, registers it with NmsUtil and binds it in the RMI registry,
 * then does the same for an RMIAccessAPIImpl, and undoes both in shutDown. callMain reads the
 * startup arguments in one of two ways. Up to two arguments are positional and handled by
 * doInitialization. More than two are parsed as named options. Either way the chosen
 * AuthenticationAPI is created and initialised against the shared relational store before it is
 * published. The fields authenAPI and rmiAccessApi hold the published objects, so shutDown can
 * unexport them later.
 */
package com.adventnet.nms.security.authentication;

import com.adventnet.nms.rmi.RMIUtil;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.CommonModuleAPI;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.ParseOptions;
import com.adventnet.nms.util.RunProcessInterface;
import com.adventnet.security.authentication.AuthenticationAPI;
import com.adventnet.security.authentication.RMIAccessAPI;

import java.net.InetAddress;
import java.rmi.server.UnicastRemoteObject;
import java.security.SecureRandom;

public class NmsAuthenticationManager implements RunProcessInterface 
{
	/**
	 * The same name is used for NmsUtil.setAPI, for the RMI binding and for unbinding in shutDown.
	 */
	String regAPIName = "NmsAuthenticationAPI";
	String name = "RMIAccessAPI";
	boolean isInitialized = false;    
	AuthenticationAPI authenAPI=null;
	RMIAccessAPI rmiAccessApi=null;

	public void callMain(String argArr[])
	{
		System.err.println("new callMain of NmsAuthenticationManager called ############");
		RelationalAPI rdb = NmsUtil.relapi;
		if(rdb == null)
		{
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("NmsAuthManager : failed to get instance of RelationaAPI "), null);
			// The flag is set even on this early return, so isInitialized() reports true although
			// nothing was created or bound.
			isInitialized = true;
			return;
		}
		NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Main called : NmsAuthenticationManager"), 3);
		if(argArr.length <= 2)
		{
			doInitialization(argArr,rdb);
		}
		else
		{
			String usageStr = "java com.adventnet.nms.security.authentication.NmsAuthenticationManager [ AuthenticationImpl ] [ maximum_allowed_login_failed_count ]";
			String[] options =  { "AuthenticationImpl","maximum_allowed_login_failed_count"};
			String[] values = {null,null};
			ParseOptions parse = new ParseOptions(argArr,options,values,usageStr);
		
			try
			{
				// An implementation class named in the options wins, and the literal "NULL" counts
				// as none. Otherwise the failure count is used, defaulting to "0".
				if( (values[0] != null) && ( !values[0].equals("NULL") ) )
				{
					authenAPI = (AuthenticationAPI) Class.forName(values[0]).newInstance();
				}
				else if(values[1] != null)
				{
					authenAPI =  new NmsAuthenticationAPI (values[1]);
				}
				else
				{
					authenAPI =  new NmsAuthenticationAPI ("0");
				}
				authenAPI.init(rdb);
			}
			catch (Exception ex)
			{
				NmsLogMgr.MISCERR.fail(NmsUtil.GetString("NmsAuthenticationManager : Exception in initializing AuthorizationEngine ") + ex.getMessage(), null);
			}
		}
		System.err.println("##### authenAPI is "+authenAPI);
		// Both argument paths reach this point, so registration and binding happen whichever
		// branch built authenAPI.
		NmsUtil.setAPI(this.regAPIName,(CommonModuleAPI)authenAPI);
		RMIUtil.bindObjectInRegistry(authenAPI, this.regAPIName,true);
		try
		{
			rmiAccessApi = new RMIAccessAPIImpl ();
		}
		catch (Exception e)
		{
			e.printStackTrace ();
			NmsLogMgr.MISCERR.fail (e.getMessage (), null);
		}
		// This runs even if the constructor above threw, because that exception is only logged.
		RMIUtil.bindObjectInRegistry(rmiAccessApi, this.name,true);
		isInitialized = true;
		//Exercise the vendor's secure random generator once at startup
		SecureRandom sr = null; 
		try
		{
			// The SecureRandom algorithm is picked by the java.vendor property. Any exception in
			// this block is swallowed, so startup is never affected.
			String vendor = System.getProperty("java.vendor");
			if(vendor.equalsIgnoreCase("Sun Microsystems Inc."))
				sr = SecureRandom.getInstance ("SHA1PRNG");	
			else if(vendor.equalsIgnoreCase("IBM Corporation"))
				sr = SecureRandom.getInstance ("IBMSecureRandom");
			byte[] data = new byte[10];
			sr.nextBytes (data);
		}
		catch (Exception e){}
	}
	
	/**
	 * Example: with no arguments, or with {"NULL"}, this builds NmsAuthenticationAPI("0"). With
	 * {"NULL","5"} it builds NmsAuthenticationAPI("5"). With {"x.Y"} or {"x.Y","5"} it loads class
	 * x.Y by reflection, and the count is ignored.
	 */
	void doInitialization(String argArr[], RelationalAPI rdb)
	{
		String[] values = new String[2];
		if(argArr.length < 1)
			values[0] = "NULL";
    		else if (argArr.length == 1)
    			values[0] = argArr[0];
		else if (argArr.length == 2)
    		{
    			values[0] = argArr[0];
			values[1] = argArr[1];
    		}
		try
		{
			if(values[0].equals("NULL") && argArr.length == 2)
			{
				authenAPI =  new NmsAuthenticationAPI (values[1]);
				authenAPI.init(rdb);
			}
			else if(values[0].equals("NULL") && argArr.length <= 1)
			{
				authenAPI =  new NmsAuthenticationAPI ("0");
				authenAPI.init(rdb);
			}
			else if(!values[0].equals("NULL") && (argArr.length == 1 || argArr.length == 2))
			{
				authenAPI = (AuthenticationAPI) Class.forName(values[0]).newInstance();
				authenAPI.init(rdb);
			}
		}
		catch (Exception ex)
		{
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("NmsAuthenticationManager : Exception in initializing AuthorizationEngine ") + ex.getMessage(), null);
		}
	}	

    
	public static void main(String argArr[])
	{
		NmsAuthenticationManager nmsAM = new NmsAuthenticationManager();
		nmsAM.callMain(argArr);
	}

	
	public boolean isInitialized(){return isInitialized;}
	
	public void shutDown()
	{
		try
    		{
    			// Each object is unexported in its own try block, so a failure on one still lets
    			// the other and the unbinding run.
    			if(rmiAccessApi!=null)
    			{
    				UnicastRemoteObject.unexportObject(rmiAccessApi,true);
			}
		}
		catch(Exception e)
		{
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while unexporting ")+e.getMessage(), null);
		}

		try
		{
			if(authenAPI != null)
				UnicastRemoteObject.unexportObject(authenAPI,true);
		}
		catch(Exception e)
		{
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while unexporting ")+e.getMessage(), null);
		}
		try
		{
			NmsUtil.unbindObjectFromRegistry(regAPIName);
			int port = NmsUtil.getRegistryPort();
			String address = "//"+InetAddress.getLocalHost().getHostName()+":"+(port);
			NmsUtil.unbindObjectFromRegistry(name);
		}
		catch(Exception e)
		{
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while unbinding ")+e.getMessage(), null);
		}
	}
}
