/*
 * Keeps one client session to the management server over a transport class picked from applet
 * parameters and a transportProvider.conf file read relative to the code base, and routes traffic
 * between that server and registered SocketConnection objects. The constructor connects through
 * establishConnection, which builds the session handler and retries its open; run, which the
 * constructor does not start, launches a keep-alive thread and then reads PDUs, dispatching each
 * by its id to the connection registered under that uid. Outgoing payloads are wrapped in NmsPDU
 * by send, or queued per uid while caching is on or after a write fails, and are replayed later by
 * processTheCachedRequests. The connected and alreadyClosed flags are shared by the reader loop,
 * the keep-alive thread and senders: a failed read or write, or a close-session PDU, clears
 * connected and asks PureClientUtils to reconnect, and close shuts the handler and closes every
 * registered connection.
 */
package com.adventnet.nms.client;

import com.adventnet.management.transport.SSLClientTransportImpl;
import com.adventnet.management.transport.SessionTransportProvider;
import com.adventnet.management.transport.TransportException;
import com.adventnet.management.transport.TransportProvider;
import com.adventnet.nms.failover.FailOverListener;
import com.adventnet.nms.protocol.NmsPDU;
import com.adventnet.nms.startclient.DispatchManager;
import com.adventnet.nms.startclient.NmsMainApplet;
import com.adventnet.nms.startclient.SocketConnection;
import com.adventnet.nms.util.NmsClientUtil;
import com.adventnet.nms.util.PureClientUtils;
import com.adventnet.nms.util.TransportXMLReader;

import java.applet.Applet;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.net.ssl.SSLSocket;
import javax.swing.JOptionPane;

/*
 * Sample for new transport implementations and pluggability. This 
 * class serves as a sample for communicating through any transport.
 * This class can be plugged into the product and used as the transport
 * if the required transport is available.
 */
public class GenericSocketClient implements Runnable {

    Applet applet = null;
    /**
     * Lets establishConnection show its transport error dialog only on its first call; it is
     * cleared after every call, whether or not it succeeded.
     */
    boolean firstTime = true;

    Socket socket = null;

    DataOutputStream out = null;
    DataInputStream in = null;
    /**
     * While true, the two-argument send queues payloads instead of writing them.
     */
    boolean cacheTheRequest = false;
    /**
     * Maps a uid to a Vector of byte[] payloads in the order they were queued, filled by caching
     * and by failed writes.
     */
    private Hashtable moduleIdVsCachedRequests = new Hashtable(10);

    /**
     * Maps each registered uid to the SocketConnection that receives PDUs whose id equals that
     * uid.
     */
    private Hashtable clientTable = null;
    /**
     * Read by the run loop, the keep-alive thread and both send methods; it is set only by a
     * successful open and cleared on close, on a close-session PDU or on a read or write failure.
     */
    private boolean connected = false;

    /**
     * just handles the connection to the server and initializes the transport providers.
     * @param applet holds all the basic parameters
     * 
     * @see Applet#getParameter
     */

    public GenericSocketClient(Applet applet) {
        clientTable = new Hashtable(1);

        // A failed connection is only logged, so the object still exists with connected false and
        // every send returns false until a reconnect succeeds.
        if (!establishConnection(applet)) { // NO I18N
            String connectionHost = applet.getCodeBase().getHost();
            System.err.println(PureClientUtils.GetString("Unable to establish connection with the host") + connectionHost); // NO I18N;
        }
    }

    /**
     * registers for responses for the module id.
     * @param classRef class reference to communicate with
     * @param uid id for the communication
     */

    public String registerForResponses(SocketConnection classRef, String uid) {
        System.out.println(PureClientUtils.GetString("Registering for responses ")+" "+uid); // NO I18N
        // A second registration under the same uid replaces the earlier connection, so only the
        // latest one receives that uid's data.
        clientTable.put(uid, classRef);
        if (classRef instanceof FailOverListener) {
            // Connections that also listen for failover are handed on to PureClientUtils as well
            // as being kept in clientTable.
            PureClientUtils.addFailOverListener((FailOverListener) classRef, 1);
        }
        return uid;
    }

    /**
     * thread method implementation for receiving the data.
     */

    public void run() {
        // The scheduler starts its own keep-alive thread from its constructor, so one is started
        // each time run is entered.
        new TimeoutScheduler(this);
        // Stops once the shared socket is gone or connected is cleared; since receive returns at
        // once on an empty read, this loop calls it again straight away.
        while ((PureClientUtils.commonSocket != null)&&(connected)) {
            receive();
        }
    }

    /**
     * sends the data to the server.
     * @param uidString id for the communication.
     * @param data data to be sent
     * 
     * @return boolean status of the client.
     */

    public synchronized boolean send(String uidString, byte[] data) {
        // Returns true both when the payload is queued and when it is written or queued by the
        // three-argument send; false only when that send finds no connection.
        boolean retVal = false;
        if (cacheTheRequest) {
            Vector dataVector = (Vector) moduleIdVsCachedRequests.get(uidString);
            if (dataVector == null) {
                dataVector = new Vector();
                dataVector.addElement(data);
                moduleIdVsCachedRequests.put(uidString, dataVector);
            }
            else {
                dataVector.addElement(data);
            }
            retVal = true;
        }
        else {
            // Non-cached sends always carry "0" as the unique id.
            retVal = send(uidString, "0", data); // NO I18N
        }
        return retVal;
    }

    /**
     * Synchronized on this instance like the two-argument overload, so writes and queue changes
     * made through either do not interleave.
     */
    public synchronized boolean send(String uidString, String uniqueID, byte[] data) {
        if (connected) {
            try {
                byte[] pdu ;
                pdu = NmsPDU.serializeNmsPDU(new NmsPDU(uidString, uniqueID, data));
                int len = pdu.length;
                handler.write(pdu, len);
                return true;
            }
            catch (Exception ex) {
                // A failed write keeps the payload by queuing it under its uid, then tries to
                // reconnect on a separate thread so the caller is not blocked, and still reports
                // true.
                connected = false;
                Vector dataVector = (Vector) moduleIdVsCachedRequests.get(uidString);
                if (dataVector == null) {
                    dataVector = new Vector();
                    dataVector.addElement(data);
                    moduleIdVsCachedRequests.put(uidString, dataVector);
                }
                else {
                    dataVector.addElement(data);
                }
                Thread th = new Thread() {
                    public void run() {
                        if(!PureClientUtils.reEstablishConnection(1))
                        {
                             showCloseDialog();
                        }
                    }
                };
                th.start();
                return true;
            }
            
        }
        // When already disconnected, the payload is neither written nor queued.
        return false;
    }

    /**
     * receives the data from the server.
     */
    private void receive() {
        DataInputStream in1 = null;
        boolean doWork = true;
        Object response = null;
        if(connected)
        {
            try {                  
                // Blocks on the transport; a null result is skipped and the run loop reads again.
                byte[] retVal = (byte[])handler.read(); 
                if (retVal == null)
                {
                    return;
                }
                else if(retVal == NmsPDU.CLOSE_SESSION)
                {
                    connected=false;
                    if ( !PureClientUtils.reEstablishConnection(1))
                    {
                        close();		
                        showCloseDialog();
                    }
                    return;
                }
                NmsPDU nmsPdu = NmsPDU.deSerializeNmsPDU(retVal);
                if (nmsPdu == null)
                {
                    return;
                }
                String type      = nmsPdu.id;
                String uniqueID  = nmsPdu.uniqueID;
                byte   data[]    = nmsPdu.data;
                
                if(!(type.equals("CLOSE_SESSION")))
                {      
                    // The PDU id doubles as the uid given to registerForResponses; data for an id
                    // with no registration is logged and dropped.
                    SocketConnection classRef=(SocketConnection)clientTable.get(type);
                    if (classRef!=null) {
                        DispatchManager.receiveTheData(classRef,data,type);
                    }
                    else
                    {
                        System.err.println(PureClientUtils.GetString("unknown type received ")+type); // NO I18N
                    }
                    return;
                }
                else
                {
                    connected=false;
                    if ( !PureClientUtils.reEstablishConnection(1))
                    {
                        close();		
                        showCloseDialog();
                    }
                    return;
                }

            }
            catch (Exception exp)
            {
                exp.printStackTrace();
                // Only the first failure while still connected is handled; if connected was
                // already cleared elsewhere, the exception is only printed.
                if(connected==true)
                {
                	connected = false;	                
	                // Reconnection is skipped when the shared socket is gone or its user status
	                // was modified; the method then returns with connected false, which ends the
	                // run loop without closing the handler.
	                if((PureClientUtils.commonSocket!=null)&&(!PureClientUtils.commonSocket.isUserStatusModified()))
	                {    
		               if(PureClientUtils.reEstablishConnection(1)){
		                	return;
		                }
		                System.err.println(PureClientUtils.GetString("GenericSocketClient: Error in communicating with Nms Main Server. Hence closing the connection")+exp);
		                close();
		                showCloseDialog();
	                }
	                return;
                }
                
            }
        }
    }

    /**
     * Logs the loss and leaves the dialog itself to the shared socket, doing nothing more when
     * there is none.
     */
    public void showCloseDialog() {
        System.err.println(PureClientUtils.GetString("Connection lost in GenericSocketClient")); // NO I18N
        if(PureClientUtils.commonSocket != null){
        	PureClientUtils.commonSocket.showCloseDialog();
        }
    }

    /**
     * Set by close; it makes killMeSilently a no-op and ends the keep-alive thread's loop.
     */
    private boolean alreadyClosed = false;

    /**
     * used to close the connection silently.
     */

    public void killMeSilently() {
        if (alreadyClosed) {
            return;
        }
        close();
    }

    /**
     * handler is cleared and alreadyClosed set even when closing throws, but registered
     * connections are closed only when a handler existed.
     */
    public void close() {
        try {
            if (handler != null) {
                handler.close();
                connected = false;
                deRegisterAllConnections();
            }
        }
        catch (Exception exp) {
            PureClientUtils.err(NmsClientUtil.getParentFrame(),PureClientUtils.GetString("Error closing socket.") + exp); // NO I18N;
        }
        handler = null;
        alreadyClosed = true;
    }

    /**
     * Marks the main applet's connection status, then closes each registered connection; the
     * entries are left in clientTable.
     */
    private void deRegisterAllConnections() {
        if(NmsClientUtil.applet instanceof NmsMainApplet) {
			((NmsMainApplet)NmsClientUtil.applet).setParameter("CONNECTION_STATUS","2");
		}
    	Enumeration keys=clientTable.keys();
        while(keys.hasMoreElements()) {
            String uid=(String)keys.nextElement();
            SocketConnection classRef=(SocketConnection)clientTable.get(uid);
            if(classRef!=null) {
                   classRef.close();
                   System.err.println(PureClientUtils.GetString(uid)+" "+PureClientUtils.GetString("deregistered sucessfully.")); // NO I18N
            }
        }
    }

	/**
	 * Sends a one-byte keep-alive PDU under the uid KEEP_ALIVE every KEEPALIVE_WINDOW_SIZE
	 * milliseconds on a low-priority thread.
	 */
	class TimeoutScheduler implements Runnable {
        GenericSocketClient msClient;
        byte[] data=new byte[1];
        int keepalive_window_size=30000;

        TimeoutScheduler(GenericSocketClient client) {
            data[0]=0;
            this.msClient=client;

            int max_threads=4;
            try {
                // A missing or non-numeric MAX_THREADS parameter falls back to 4.
                max_threads=Integer.parseInt(client.applet.getParameter("MAX_THREADS")); // NO I18N
            }
            catch (Exception eee) {
                max_threads=4;
            }

            try {
                // A missing or non-numeric KEEPALIVE_WINDOW_SIZE leaves the interval at 30000 ms,
                // that is one keep-alive every 30 seconds.
                keepalive_window_size=Integer.parseInt(client.applet.getParameter("KEEPALIVE_WINDOW_SIZE")); // NO I18N
            }
            catch(Exception eee) {
                keepalive_window_size=30000;
            }

            Thread t1 = new Thread(this);
            t1.setName("TimeoutScheduler1");
            t1.setPriority(Thread.MIN_PRIORITY);
            t1.start();
        }

        public void run() {
            // This thread ends once the client is closed. It only skips sending while disconnected.
            while(!alreadyClosed) {
                if(connected) {
                    // Goes through the two-argument send, so while caching is on the keep-alives
                    // are queued under KEEP_ALIVE rather than written.
                    msClient.send("KEEP_ALIVE",data);
                }
                try {
                    Thread.sleep(keepalive_window_size);
                }
                catch(Exception eee) {
                }
            }
        }
    }

    /**
     * checks for the status of the client.
     * @return boolean status of the GenericSocketClient.
     */

    public boolean isConnected() {
        return connected;
    }

    /**
     * Turning caching off does not flush the queue; processTheCachedRequests must be called for
     * that.
     */
    public void setCachingState(boolean state) {
        cacheTheRequest = state;
    }

    /**
     * Replays use the three-argument send, which ignores the caching flag. A replay that fails is
     * queued again by send's error path, and what is left of its queue is kept after it.
     */
    public void processTheCachedRequests() {
        Enumeration keys = moduleIdVsCachedRequests.keys();
        String uidString = null;
        Vector dataVector = null;
        while (keys.hasMoreElements()) {
            uidString = (String) keys.nextElement();
            // The uid's queue is taken out of the map before replay so that a failed send queues
            // into a new entry instead of the Vector being drained.
            dataVector = (Vector) moduleIdVsCachedRequests.remove(uidString);
            if (dataVector != null) {
                // Replay stops as soon as a send clears connected.
                while (dataVector.size() > 0 && connected) {
                    send(uidString, "0", (byte[]) dataVector.remove(0)); // NO I18N
                }
                if (dataVector.size() > 0) {
                    Vector failed = (Vector) moduleIdVsCachedRequests.put(uidString, dataVector);
                    if (failed != null) {
                        // Example: queue [a, b, c], a is sent and b fails, so send stores [b] and
                        // [c] is left; put returns [b] and the stored queue becomes [b, c],
                        // keeping the original order.
                        dataVector.addAll(0, failed);
                    }
                }
            }
        }
    }

    public Vector getCachedRequests(String uid) {
        if (uid == null) {
            return null;
        }
        // Returns the stored Vector itself, so changes by the caller affect the queue that will be
        // replayed; the null check is needed because Hashtable rejects null keys.
        return (Vector) moduleIdVsCachedRequests.get(uid);
    }

    public Vector removeCachedRequests(String uid) {
        if (uid == null) {
            return null;
        }
        // Hands the queue to the caller and removes it, so those payloads are never replayed here.
        return (Vector) moduleIdVsCachedRequests.remove(uid);
    }

    /*
     * Creates an SSL socket to the given host and port.
     */

    private SSLSocket createSSLSocket(String host, int port) {
        SSLSocket socket = null;
        javax.net.ssl.SSLContext context = null;
        try {
            String SSL = "SSL"; // NO I18N

            // Null key and trust managers make the context use the platform defaults.
            context = javax.net.ssl.SSLContext.getInstance(SSL);

            // the default trust managers verify the server certificate chain
            context.init(null, null, new java.security.SecureRandom());
            javax.net.ssl.SSLSocketFactory factory = context.getSocketFactory();
            socket = (SSLSocket) factory.createSocket(host, port);
            // check that the certificate matches the host name
            javax.net.ssl.SSLParameters params = socket.getSSLParameters();
            // Setting HTTPS endpoint identification makes the handshake check the server name
            // against the host argument.
            params.setEndpointIdentificationAlgorithm("HTTPS"); // NO I18N
            socket.setSSLParameters(params);
        }
        catch(Exception e) {
        	// Errors are printed rather than thrown, so callers must handle a null result.
        	e.printStackTrace();
        }
        return socket;
    }
    
    /**
     * The session handler shared by send, receive, open and close; it is replaced on each
     * establishConnection call and set to null by close.
     */
    private SessionTransportProvider handler = null;

    /**
     * Overwritten by the CLIENT_SERVER parameter in establishConnection;
     * createClientTransportProvider compares it case-sensitively with "TCP".
     */
    private String protocol = "TCP"; // NO I18N;
    /*
     * To keep track of whether the pluggableConnection is already initialized.
     */
    private boolean inited = false;

    /** Hostname of the server that this applet is going to establish a connection to */
    String hostname = null;

    /*
     * Variables for the DataStreams of the connection
     */
    DataInputStream inp;
    DataOutputStream outp;
    /**
     * Counts failed open attempts in initializeConnection; within this class it is only
     * incremented, so once it passes 10 a later call makes a single attempt before giving up.
     */
    int connectCount = 0;
    

    public boolean establishConnection(Applet applet) {

        this.applet = applet;
        // An explicit CLIENT_CLASS_NAME parameter takes precedence over the class name given in
        // the conf file.
        String transportPackage = applet.getParameter("CLIENT_CLASS_NAME"); // NO I18N
		
        inited = false;
        /*
         * Now I do the common initializations done for each webServer type.
         */
        this.applet = applet;
        hostname = this.applet.getCodeBase().getHost();
		
        // An empty code base host, as when the applet is loaded from a local file, is treated as
        // localhost.
        if (hostname.equals("")) // NO I18N
        {
            hostname = "localhost"; // NO I18N;
        }

        try {
            protocol = this.applet.getParameter("CLIENT_SERVER");
            // Without a CLIENT_SERVER parameter there is no protocol entry to look up in the conf
            // file, so the connection is abandoned.
            if (protocol == null) {
                PureClientUtils.err(NmsClientUtil.getParentFrame(), PureClientUtils.GetString("Protocol undefined quitting")); // NO I18N
                inited = false;
                return inited;
            }

            // The conf file is resolved one level above the code base directory, inside its conf
            // folder.
            URL transportXMLURL = new URL(applet.getCodeBase() + "../conf/transportProvider.conf"); // NO I18N
            InputStream transportXML = transportXMLURL.openStream();
            // Read the tranportProvider.conf file to get the appropritate classes.
            TransportXMLReader transportReader = new TransportXMLReader(transportXML, protocol.trim());
            if (transportPackage == null) {
                transportPackage = transportReader.getClientClassName();
            }

            Object args[] = transportReader.getArguments();
            // Any previous handler is closed first, so a reconnect never leaves two sessions open.
            if (handler != null) {
                handler.close();
                handler = null;
            }
            if (protocol.equalsIgnoreCase("SSL")) {
                // for getting the secondary port from the applet
                args[0] = applet.getParameter("NMS_FE_SECONDARY_PORT");
            }
            handler = createClientTransportProvider(transportPackage.trim(), args);
            // initializeConnection is called even when no handler was built; it then returns false
            // at once.
            inited = (handler != null);
            //this is used to establish the connection
            inited = initializeConnection(inited);
        }

        catch (Exception exp) {
            exp.printStackTrace();
             //Handle truststore unavalable
            if((exp instanceof TransportException) && (exp.getMessage() != null) && ((exp.getMessage()).endsWith("TRUSTOREUNAVAILABLE")))
            {
				JOptionPane.showMessageDialog(null,NmsClientUtil.GetString("Truststore file not available"), NmsClientUtil.GetString("Error"), JOptionPane.ERROR_MESSAGE);
				System.exit(0);
            }
			if (NmsClientUtil.DEBUG&&firstTime) {
				exp.printStackTrace();
            }
			if(firstTime) {
				JOptionPane.showMessageDialog(null,NmsClientUtil.GetString("javaui.errormessage.transportException"), NmsClientUtil.GetString("javaui.errormessage.transportException.errorTitle"), JOptionPane.ERROR_MESSAGE);
			}
        }
		firstTime = false;
        return inited;
    }

    /**
     * Initializes the Applet-Server Connection.
     * @param operation The flag indicating whether to establish a new connection or not.
     */
    private boolean initializeConnection(boolean operation) {

        // Returns true only when open succeeds in this call, and false if already connected or no
        // handler exists.
        if (!operation) {
            return false;
        }
        if (connected) {
            return connected;
        }
        boolean flag = false;
        try {
            while (flag == false) {
                if (connected) {
                    return (false);
                }

                // Each attempt is followed by a one-second pause; from a count of 0 that gives up
                // to 11 attempts over about 11 seconds before the loop breaks.
                connected = open();

                if (connected) {
                    return connected;
                }
                try {
                    Thread.sleep(1000);
                }
                catch(InterruptedException ex) {
                }

                connectCount++;

                /*
                 * Defined that the max number of retries to 10...
                 */
                if (flag == true || connectCount > 10) {
                    break;
                }
            }
        }
        catch(Exception exp) {
            if (flag == true) {
                PureClientUtils.err(NmsClientUtil.getParentFrame(),exp.toString()); // NO I18N
                exp.printStackTrace();
            }
            return false;
        }

        // Reports the give-up to the user only when the retry limit was reached.
        if (connectCount > 10) {
            // I have failed to get a connection for 10 times.  Try giving up!

            PureClientUtils.err(NmsClientUtil
                    .getParentFrame(),PureClientUtils.GetString("Connection to the Server cannot be reestablished: The server is either down or there is a problem with the Network: Please restart the client and try again"));
        }
        return false;
    }

    boolean open() throws Exception {
        boolean success = false;
        if (handler == null) {
            return false;
        }
        // Any non-negative result from the transport counts as success; a negative value means
        // failure.
        int ret = handler.open(new String[0]);
        success = ret >= 0;
        if (!success) {
            return success;
        }
        return success;
    }

    private SessionTransportProvider createClientTransportProvider(String transportPackage,Object args[]) throws Exception {
        // Loads the class by name through the class loader; it must implement TransportProvider
        // and be instantiable with no arguments.
        Class transportClass = Class.forName(transportPackage);
        if (TransportProvider.class.isAssignableFrom(transportClass)) {
            TransportProvider provider = (TransportProvider) transportClass.newInstance();
            int argsLength = args.length + 1;
            Object transportArgs[] = new Object[argsLength];
            // The applet always goes first, so conf arguments shift up one place: conf arguments
            // {p, q} become {applet, p, q}.
            transportArgs[0] = applet;
            // TCP ignores the conf values and uses a fixed path and page name, writing indexes 1
            // and 2 into an array sized from the conf arguments, so TCP needs at least two of
            // them.
            if (protocol.equals("TCP")) { // NO I18N;
                transportArgs[1] = "../html/"; // NO I18N;;
                transportArgs[2] = "NMS_FE_SecondaryPort.html";
            }
            else {
                for( int i = 1 ; i < argsLength; i++ ) {
                    transportArgs[i] = args[i - 1];
                }
            }
            Thread.sleep(3000);

            provider.init(transportArgs);
            // The object returned by provider.open is cast to SessionTransportProvider and becomes
            // the handler used by send and receive.
            handler = (SessionTransportProvider) provider.open(new String[0]);
            if(provider instanceof SSLClientTransportImpl) {
            	// For the SSL transport, the cipher suites it enabled are recorded in
            	// NmsClientUtil.
            	NmsClientUtil.setCipherSuites(((SSLClientTransportImpl)provider).getEnabledCipherSuitesinSSL());
            }
        }
        else {
            System.err.println(PureClientUtils.GetString("Class ")+transportPackage+" doesn't implement  com.adventnet.management.transport.TransportProvider "+PureClientUtils.GetString("quitting..")); // NO I18N
            // Reached when the class does not implement TransportProvider; handler is still null
            // from establishConnection, so null is returned and the connection is not initialized.
            inited = false;
        }
        return handler;
    }
}
