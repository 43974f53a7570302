package com.adventnet.nms.util;

import com.adventnet.management.log.SystemUtil;
import com.adventnet.nms.commonbe.BEServerContext;
import com.adventnet.nms.commonbe.GenericBEAPI;
import com.adventnet.nms.commonbe.GenericBEAPIImpl;
import com.adventnet.nms.startnms.MainSocketClientFE;
import com.adventnet.nms.startnms.MainSocketServerFE;
import com.adventnet.nms.startnms.NmsMainFE;
import com.adventnet.security.AuthUtil;
import com.adventnet.security.authentication.AuthTicket;
import com.adventnet.security.authentication.AuthenticationAPI;
import com.adventnet.security.authentication.AuthenticationException;
import com.adventnet.security.authentication.RMIAccessAPI;
import com.adventnet.security.authentication.RMIAccessException;
import com.adventnet.security.crypto.CryptoGraphAPI;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.Registry;
import java.util.Properties;

/**
 * Provides APIs that can be used across the Front End(FE) client side.
 */


public class PureServerUtilsFE {

    private PureServerUtilsFE() {

    }

    public static MainSocketServerFE serverSocketFE =null;

    public static MainSocketServerFE genericServerSocketFE =null;

    public static MainSocketClientFE clientSocketFE =null;

    /**
     * initialized is set to <code>true</code> once the client socket of the FE is set up.
     */
    public static boolean initialized=false;

    /**
     * BE host for the client to connect to.
     */
    public static String be_host="localhost";

    /**
     * BE port for the client to connect.
     */
    public static int be_port=2000;
    
    public static int be_registry_port=Registry.REGISTRY_PORT;

    public static int max_queue_size = 5000;
    
    private  final static String ENC = "ISO8859_1";


	/**
     * This is used when the Client uses secondary port to connect to the Server.
     */
    public static String nms_fe_secondary_port="0";

    /**
     * This is used when the Client uses a secondary directory to connect to the Server.
     */
    public static String nms_fe_secondary_port_dir="html";

    private static String serverHost=SocketUtil.getServerHost();

    private static String[] args=new String[0];
    /**
     * Captured once at class load. Later changes to nms_fe_secondary_port or its directory are not
     * reflected here, and it is used only by the TCP fallback.
     */
    private static String[] defArgs = {nms_fe_secondary_port ,"300",nms_fe_secondary_port_dir,"NMS_FE_SecondaryPort.html","false",serverHost};



    /**
     * Initializes the connection between the FE client and the server.
     * @param proto Protocol to be used for the communication between the client and the server is passed here. 
     */
    public static void initializeServerSocketFE (String proto) {
	String portNum;
        try {
            Class tclass=getTransportClass(proto);

            serverSocketFE =new MainSocketServerFE(tclass,args,false);

            Thread serverThread=new Thread(serverSocketFE);
            serverThread.setName("MainSocketServerFE");
            serverThread.start();
            // Gives the main server thread a second to start before the generic server is built on
            // the same args array.
            try {Thread.sleep(1000);}catch(Exception e) {}

            if ((portNum=NmsUtil.getParameter("NMS_FE_SECONDARY_PORT")) != null) {
                nms_fe_secondary_port = portNum;
                // args is changed in place after serverSocketFE received it. This assumes the
                // transport config returned at least four arguments, or the writes below throw.
                args[0] = nms_fe_secondary_port;
                NmsLogMgr.MISCUSER.log("NMS_FE_SECONDARY_PORT : "+nms_fe_secondary_port,4);
            } else {
                args[0] = nms_fe_secondary_port;
            }

            if ((portNum=NmsUtil.getParameter("NMS_FE_SECONDARY_PORT_DIR")) != null) {
                nms_fe_secondary_port_dir= portNum;
                args[2]= nms_fe_secondary_port_dir;
                NmsLogMgr.MISCUSER.log("NMS_FE_SECONDARY_PORT_DIR : "+nms_fe_secondary_port_dir,4);
            }
            args[3] = "NMS_FE_SecondaryPort.html";

            genericServerSocketFE=new MainSocketServerFE(tclass,args,true);

            Thread genericServerThread=new Thread(genericServerSocketFE);
            genericServerThread.setName("GenericSocketServerFE");
            genericServerThread.start();
        } catch (Exception ex) {
            try {
                NmsLogMgr.MISCERR.fail(" Exception while trying to instantiate MainSocketServerFE for Protocal "+proto,ex);
                // Falls back to TCP only once. A failure that is already under TCP just logs a
                // warning.
                if(!proto.equals("TCP"))
                {
                    SystemUtil.cout.println(" Error while trying to instantiate Transport Provider for "+proto+" , so defaulting to TCP Transport provider");
                    NmsLogMgr.MISCUSER.log(" Error while trying to instantiate Transport Provider for "+proto+" , so defaulting to TCP Transport provider",1);
                    NmsMainFE.proto="TCP";
                    Class tclass=getTransportClass("TCP");
                    serverSocketFE =new MainSocketServerFE(tclass,args);
                    Thread serverThread=new Thread(serverSocketFE);
                    serverThread.setName("MainSocketServerFE");
                    serverThread.start();
                    tclass=Class.forName("com.adventnet.management.transport.TcpServerTransportImpl");
                    genericServerSocketFE=new MainSocketServerFE(tclass,defArgs,true);
                    Thread genericServerThread=new Thread(genericServerSocketFE);
                    genericServerThread.setName("GenericSocketServerFE");
                    genericServerThread.start();
                }
                else{
                    SystemUtil.cout.println("Warning :Default TCP Transport implimentation also fails. You can not able to connect to client. Better  fix the problem and restart the server again");
                    NmsLogMgr.MISCERR.log("Warning :Default TCP Transport implimentation also fails. You can not able to connect to client. Better  fix the problem and restart the server again",1);
                }
            }
            catch (Exception exc) {
                SystemUtil.cout.println("Warning :Default TCP Transport implimentation also fails. You can not able to connect to client. Better fix the problem and restart the server ");
                NmsLogMgr.MISCERR.fail("Warning :Default TCP Transport implimentation also fails. You can not able to connect to client. Better fix the problem and restart the server ",exc);
            }
        }
    }


   /**
    * Initializes the client socket of the FE in the client and establishes communication between the
   * client's socket and the server.
    */
    public static void initializeClientSocketFE(){
	String portNum;
        if ((portNum=NmsUtil.getParameter("NMS_FE_SECONDARY_PORT")) != null) {
            nms_fe_secondary_port = portNum;
        }
        // Blocks until the client thread sets connected. There is no timeout, so an unreachable BE
        // hangs here.
        clientSocketFE =new MainSocketClientFE(be_host,be_port);
        Thread clientThread=new Thread(clientSocketFE);
        clientThread.setName("MainSocketClientFE");
        clientThread.start();
        NmsLogMgr.MISCUSER.log("Waiting for FE server to establish connection with BE",3);
        while (!clientSocketFE.connected) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
		ex.printStackTrace();
            }
        }
        NmsLogMgr.MISCUSER.log("FE BE connection established",3);
        initialized= true;


    }

    /**
     * Binds the FE client straight to the BE server socket in the same process. It needs
     * PureServerUtilsBE.serverSocketBE to exist already.
     */
    public static void initializeClientSocketFE(boolean firstTimeConn) {
        String portNum;
        if ((portNum=NmsUtil.getParameter("NMS_FE_SECONDARY_PORT")) != null) {
            nms_fe_secondary_port = portNum;
        }
        try {
            clientSocketFE = new MainSocketClientFE(firstTimeConn);
            // Marked initialized before the session is set up, so it stays true even if the
            // RemoteException below occurs.
            initialized= true;
            PureServerUtilsBE.serverSocketBE.instantiateMainSocketSessionBE(clientSocketFE);
            if (firstTimeConn){
                clientSocketFE.sendReady();
            }
        } catch(RemoteException e) {
            NmsLogMgr.MISCERR.fail("Exception while instantiating MainSocketSessionBE"+e,e);
        }
    }

    /** 
     * Creates the client socket of the FE for the given server.
     *@param serverName The server name.
     * 
     */
    public static void initializeClientSocketFE(String serverName) {
        String portNum;
        if ((portNum=NmsUtil.getParameter("NMS_FE_SECONDARY_PORT")) != null) {
            nms_fe_secondary_port = portNum;
        }
        clientSocketFE= new MainSocketClientFE(serverName);
        initialized= true;
    }
    
    

    /**
     * args holds the configured transport arguments with serverHost appended as the last entry.
     * For example, 3 configured arguments give an array of 4. On any error, args and the class
     * names keep their previous values.
     */
    private static void readTransPortClassArguments (String proto) {

        try {
            String confFile=PureUtils.rootDir + "conf/transportProvider.conf";
            InputStream in=CommonUtil.openFile(new File(confFile));

            TransportXMLReader treader= new TransportXMLReader(in,proto);

            serverclassname = treader.getServerClassName();

            clientclassname = treader.getClientClassName();

            String confArgs []=(String[]) treader.getArguments();
            int oldLen=confArgs.length;
            args=new String[oldLen+1];
            for (int i=0;i<confArgs.length;i++){
                args[i]=confArgs[i];
            }
            args[oldLen]=serverHost;
        } catch(Exception e){
            e.printStackTrace();
        }

    }

    private static Class getTransportClass(String proto) {

        Class tclass=null;
        try {

            // TCP is loaded first as a default, so a missing or empty serverclassname still yields
            // a class.
            tclass=Class.forName("com.adventnet.management.transport.TcpServerTransportImpl");
        } catch(Exception e) {
            e.printStackTrace();
        }
        readTransPortClassArguments (proto);
        if ((serverclassname!=null) && ((!serverclassname.equals("")))) {
            try {
                tclass=Class.forName(serverclassname);
                // Class.forName never returns null, so a missing class is reported through the
                // catch below.
                if (tclass == null) {
                    NmsLogMgr.MISCUSER.log("No such class found: " + serverclassname, 2);
                }
            } catch (Exception ex) {
                NmsLogMgr.MISCERR.fail("Exception in loading class " + serverclassname, ex);
                NmsLogMgr.MISCERR.fail(". Defaulting to TCP communication between client & server", null);
                try {
                    tclass=Class.forName("com.adventnet.management.transport.TcpServerTransportImpl");
                    readTransPortClassArguments ("TCP");
                    NmsMainFE.proto="TCP";
                } catch (Exception ex2) {
                    NmsLogMgr.MISCERR.fail("Exception in loading class " + "com.adventnet.management.transport.TcpServerTransportImpl", ex);
                    ex2.printStackTrace();
                }
            }
        }
        return tclass;
    }

    public static String[] getTransportServerArgs() {
        return args;
    }

    private static String clientclassname="com.adventnet.management.transport.TcpClientTransportImpl";
    /**
     * This default names the client TCP class. It holds until readTransPortClassArguments
     * succeeds.
     */
    private static String serverclassname="com.adventnet.management.transport.TcpClientTransportImpl";

    public static String getClientTransportClassName(){
        return clientclassname;
    }

    /**
     * To verify the password given by the client, a user name and a password is given to this method, which checks for the correct password from the server.
     * @param userName the user name to be used for logging in. 
     * @param password the password to be used for logging in.
     * @return <code>true</code> if the password is correct, <code>false</code> otherwise.
     * 
     */
    public static boolean isPasswordCorrect(String userName, String password) throws AuthenticationException {
        return isPasswordCorrect(userName, password, null);
    }

    /**
     * To verify the password given by the client, a user name, a password and the relative properties are given to this method, which checks for the correct password from the server.
     * @param userName User Name of the user.
     * @param password User password required for login.
     * @param properties User properties
     * @return <code>true</code> if authentication success, <code>false</code> otherwise.
     * @exception AuthenticationException This exception is thrown when there is a problem while trying to authenticate the server.
     */
    public static boolean isPasswordCorrect(String userName, String password, Properties properties) throws AuthenticationException {
        // Blank user names and passwords are rejected locally, with no call to the server.
        if((userName == null) || (userName.trim().length() == 0)) {
            return false;
        }
        if((password == null) || (password.trim().length() == 0)) {
            return false;
        }

        boolean authenticated = false;
        String apiName = "NmsAuthenticationAPI";
        String challenge = "";
        String challengeKey = null;
        AuthTicket authticket = null;
        AuthenticationAPI auapi = (AuthenticationAPI) NmsUtil.getAPI(apiName);
	CryptoGraphAPI crapi = (CryptoGraphAPI)NmsUtil.getCryptoGraphAPI();
	if(auapi == null) {
	    System.err.println("AuthenticationAPI is null!! Cannot validate the password");
	    return authenticated;
	}
	authticket = new AuthTicket();
	// With a crypto API, the ticket carries the encrypted password and no challenge key. Without
	// one, it carries a challenge key instead.
	if(crapi != null ){
		 try{
		   authticket.setPassword(crapi.enCrypt(password));
		   }catch(Exception e){
		   	throw new AuthenticationException(e.getMessage());
				     }
	    }else
	     {
	      try {
		challenge = auapi.getChallenge(userName,properties);
	    } catch(AuthenticationException ae) {
		// Only the localized "No such user" message ends the check early. Any other failure
		// continues with an empty challenge.
		if (ae.getMessage().equals(NmsUtil.GetString("No such user"))) {
		    return authenticated;
		} else {
		    NmsLogMgr.MISCERR.fail("Exception in getting the challenge", ae);
		}
	    } catch (RemoteException re) { 
		NmsLogMgr.MISCERR.fail("Exception in getting the challenge", re);
	    }
	    try {
		challengeKey = AuthUtil.getChallengeKey (userName,password,challenge);
	    } catch(AuthenticationException ae ){
		NmsLogMgr.MISCERR.fail("Exception in verifying the password", ae);
	    }
	     }
        // challengeKey is still null here when crapi was used, or when key derivation failed.
        authticket.setKey(challengeKey);
        authticket.setUserProperties(properties);
		try {
		    authenticated = auapi.verifyCredentials(userName, authticket);
		} catch (RemoteException ex) {
		    NmsLogMgr.MISCERR.fail("Exception in verifying the password", ex);
		}
		return authenticated;
    }

    /**
     * To verify the user name or password given by the client, a user name and a password is given to this method, which checks for the correct username or password from the server.
     * @param userName the user name to be used for logging in.
     * @param password the password to be used for logging in.
     * @return <code>true</code> if the username and password is correct, <code>false</code> otherwise.
     * 
     */
    public static boolean authenticateUser(String userName, String password) throws AuthenticationException  {
        return authenticateUser(userName, password, null);
    }

    /**
     * To get getChallenge value
     * @param userName the user name to be used for challenge based validation.
     * @exception AuthenticationException This exception is thrown when there is a problem while trying to authenticate the server.
     */
    public static String getChallenge(String userName) throws AuthenticationException  {
	return getChallenge(userName, null);
    }

    /**
     * To get getChallenge value
     * @param userName the user name to be used for challenge based validation.
     * @param props User properties
     * @exception AuthenticationException This exception is thrown when there is a problem while trying to authenticate the server.
     */
    public static String getChallenge(String userName, Properties props) throws AuthenticationException  {
	String challenge = "";    
	String apiName = "NmsAuthenticationAPI";
	// Get the Authentication API to get the challenge from
	AuthenticationAPI auapi = (AuthenticationAPI) NmsUtil.getAPI(apiName);
	if(auapi == null) {
	    System.err.println("AuthenticationAPI is null!! ");
	    return null;
	}
	try {
	    return auapi.getChallenge(userName, props);
	} catch(RemoteException re) {
	    NmsLogMgr.MISCERR.fail("Exception in getting the challenge", re);
	}
	return null;
    }

    /**
     * To verify the user name or password given by the client, a user name a password and the relative properties is given to this method, which checks for the correct username or password from the server.
     * @param userName User name.
     * @param password Password
     * @param props Properties
     * @return <code>true</code> if the username and password is correct, <code>false</code> otherwise.
     * @exception AuthenticationException This exception is thrown when there is a problem while trying to authenticate the server.
     */
    public static boolean authenticateUser(String userName, String password, Properties props) throws AuthenticationException  {
        // Unlike isPasswordCorrect, the password is not checked for being blank here. It goes to
        // the server as the raw ticket key.
        if((userName == null) || (userName.trim().length() == 0)) {
            return false;
        }

        boolean authenticated = false;
        String apiName = "NmsAuthenticationAPI";
        AuthTicket authticket = null;

        // Get the Authentication API to check for Password
        AuthenticationAPI auapi = (AuthenticationAPI) NmsUtil.getAPI(apiName);
        authticket = new AuthTicket();
        authticket.setKey(password);

        // With a crypto class configured, the password is also passed as the ticket password.
        if(NmsUtil.CRYPTO_CLASS != null)
            authticket.setPassword(password);
        authticket.setUserProperties(props);
        try {
            if(auapi != null) {      
                authenticated = auapi.verifyCredentials(userName, authticket);
            }else {
                System.err.println("AuthenticationAPI is null!! Cannot validate the password");
            }
        } catch(RemoteException ex)   {
            NmsLogMgr.MISCERR.fail("Exception in verifying the password", ex);
        }
        return authenticated;
    }

    public static Remote lookupBEAPI(String apiName) throws NotBoundException,
        RemoteException, MalformedURLException,
        AuthenticationException, RMIAccessException,
        UnknownHostException {
        Remote obj = null;
        Properties cmdLineProps = NmsMainFE.getCommandLineProps();
        String isNMSServerSecure = (String)cmdLineProps.get("BE_IN_SECURE_MODE");
        String beHost = be_host;
        CryptoGraphAPI crapi = (CryptoGraphAPI)NmsUtil.getCryptoGraphAPI();
        // "localhost" is swapped for the local host name before the registry lookup.
        if (be_host.equals("localhost")) {
            beHost = InetAddress.getLocalHost().getHostName();
        }
        RMIAccessAPI rmiAcObj = null;
        // In secure mode, USERNAME and PASSWORD from the command line go through a challenge
        // handshake with RMIAccessAPI before the API is requested.
        if((isNMSServerSecure != null) && (isNMSServerSecure.equalsIgnoreCase("true"))) {
            String userName = (String)cmdLineProps.get("USERNAME");
            String password = (String)cmdLineProps.get("PASSWORD");
            rmiAcObj = (RMIAccessAPI) NmsUtil.lookupObjectInRegistry(beHost,be_registry_port,"RMIAccessAPI");
            String challenge = rmiAcObj.getChallenge(userName);
            String challengeKey = AuthUtil.getChallengeKey(userName, password, challenge);
            AuthTicket ticket = new AuthTicket();
            if(crapi != null )
            {
                try{
                    ticket.setPassword(crapi.enCrypt(password));
                }catch(Exception e){
                    throw new AuthenticationException(e.getMessage());
		}
            }
            ticket.setKey(challengeKey);
            obj = rmiAcObj.getAPI(userName, ticket, apiName);
            if (obj == null) { // In case RMIAccessAPI is not used for getting the RMIReferences, continue its usual way of performing RMI operations
                obj = (Remote) NmsUtil.lookupObjectInRegistry(beHost,be_registry_port,apiName);
            }
        }
        else {
            obj = (Remote) NmsUtil.lookupObjectInRegistry(beHost,be_registry_port,apiName);
        }
        return obj;
    }

    /**
     * To get the BEServerContext of the BE server.
     *
     */
    public static BEServerContext getBEServerContext() {
        BEServerContext ctx = null;
        GenericBEAPI gapi = null;
        try {
            // In a single JVM the BE API is used directly, with no RMI lookup. If the lookup
            // fails, null is returned.
            if(NmsMainFE.singleJVM) {
                gapi = GenericBEAPIImpl.getInstance();
            } else {
                gapi = (GenericBEAPI)lookupBEAPI("GenericBEAPI");  
            }
            ctx = gapi.getBEServerContext();
        } catch(Exception ex){
            ex.printStackTrace();
        }
        return ctx;
    }
}
