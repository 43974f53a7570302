/*
 * Starts an RMI registry on the configured registry port. callMain first checks that the port is
 * free. When it is, the registry is created inside the current JVM, using an SSL socket factory
 * when sslOverRMI approves secure RMI and plain sockets otherwise. When the port is taken, the
 * rmiregistry path joined with the port goes to the inherited main instead. The initialized flag
 * is set on either path, except when in-JVM creation throws.
 */
package com.adventnet.nms.util;

import com.adventnet.management.log.SystemUtil;
import com.adventnet.nms.startnms.PrintMessage;
import com.adventnet.util.PortChecker;

import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMISocketFactory;

/* Class which starts the RMI registry on the registry port, either in the same JVM
   or by running the rmiregistry executable
*/


public class RunRmiRegistry  extends RunExeModule {

    public void callMain(String[] args) {

        String rmiRegExec = System.getProperty("java.home")+"/bin/rmiregistry";
        // A result of -1 falls back to the standard RMI registry port, 1099.
        int registryPort = NmsUtil.getRegistryPort();
        if(registryPort == -1) {
            registryPort = Registry.REGISTRY_PORT;
        }

        PortChecker portChecker = new PortChecker();
        // A busy port only prints a warning here; it does not stop the method but sends control
        // past the in-JVM branch to the external launch below.
        boolean isNMSRegPortAvailable = portChecker.isPortFree("localhost", registryPort, "TCP"); 
        if(!isNMSRegPortAvailable) {
            PrintMessage.stopBusyCursor();
            SystemUtil.cout.println("Port :"+registryPort+" needed by RMIRegistry is being used by some other application.");
            SystemUtil.cout.println();
        }
        // Because this is fixed to "true", the in-JVM branch depends only on port availability.
        String isNMSServerSecure = "true"; 
        boolean startRMIinSSLMode = sslOverRMI();

        String[] tempArgs = new String[1];
        tempArgs[0] = rmiRegExec;

        if(isNMSServerSecure!=null && isNMSRegPortAvailable && isNMSServerSecure.equalsIgnoreCase("true")) {
            try {
                if(startRMIinSSLMode) {
                    // This default class is used unless SSLSOCKETFACTORY names another; a null or
                    // empty value keeps the default.
                    String classNameOfSocketFactoryImpl = "test.RMISSLServerSocketFactory";
                    try {
                        String configuredFactory = NmsUtil.getParameter("SSLSOCKETFACTORY");
                        if(configuredFactory != null && !configuredFactory.equals("")) {
                            classNameOfSocketFactoryImpl = configuredFactory;
                        }
                        RMISocketFactory sslSocketFactory = (RMISocketFactory)Class.forName(classNameOfSocketFactoryImpl).newInstance();
                        // One factory instance serves as both the client and the server socket
                        // factory of the registry.
                        LocateRegistry.createRegistry(registryPort, sslSocketFactory, sslSocketFactory);
                    } catch(ClassNotFoundException e) {
                        System.err.println("Class: "+classNameOfSocketFactoryImpl+" defined as SSLSOCKETFACTORY in serverparameters.conf is not found in the classpath. Starting RMI Registry in normal mode.");
                        LocateRegistry.createRegistry(registryPort);
                    }
                } else {
                    LocateRegistry.createRegistry(registryPort);
                }
            } catch (Exception e) {
                System.err.println(" Error while starting RMI registry.");
                e.printStackTrace();
                return;
            }
            initialized = true;
            NmsLogMgr.MISCUSER.log(NmsUtil.GetString("RunRmiRegistry module Initialized in the same JVM"),1);
            return;
        }

        // With port 1099 the single argument becomes "<java.home>/bin/rmiregistry 1099", a path
        // and port in one string.
        tempArgs[0] = tempArgs[0]+" "+registryPort;
        NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Main called : RunRmiRegistry"),1);
        main(tempArgs, true);

	    initialized = true; 
        NmsLogMgr.MISCUSER.log(NmsUtil.GetString("RunRmiRegistry module Initialized"),1); // No I18N
    }

    /**
     * Returns true only when SECURE_RMI is "true" in any case and javax.net.ssl.trustStore is set
     * and non-empty; SECURE_RMI without a trust store logs an error and returns false.
     */
    public static boolean sslOverRMI() {

        String ctkeyStore = System.getProperty("javax.net.ssl.trustStore");
        // Check whether secure RMI communication is enabled
        String secureRMI = NmsUtil.getParameter("SECURE_RMI");
        if( secureRMI != null && secureRMI.equalsIgnoreCase("true")) {
            if (ctkeyStore != null && ! ctkeyStore.equals("")) { // TrustStore is given.
                return true;
            } else { // TrustStore is not given, but secure RMI is enabled
                NmsLogMgr.MISCERR.log(NmsUtil.GetString("server.framework.ssl.rmi"),1);
                return false;
            }
        } else { // Secure RMI communication is not enabled
            return false;
        }
    }
}
