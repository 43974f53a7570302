/*
 * Listens for TLS clients on a configured port and hands each accepted connection to a session
 * transport. init must run first: it records the port and store paths, builds the server socket
 * factory from the key store, opens the listening socket and applies protocol and cipher-suite
 * settings. open then blocks in accept, completes the handshake and returns an opened
 * SSLSessionTransportImpl. close shuts only the listening socket and leaves accepted sessions to
 * their own close.
 */
package com.adventnet.management.transport;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.SocketUtil;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.StringTokenizer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;

/**
 * <p> SSL server implementation of the Transport Interface.
 * This class implements the server side transport interface using SSL sockets.
 */
public class SSLServerTransportImpl implements TransportProvider {
    private static final String STR_TRUST_STORE = "javax.net.ssl.trustStore";
    private int m_nPortNumber=-1;
    private String m_strTrustStoreFile=null;
    private String m_strTrustStorePassword=null;

    private String m_strKeyStore=null;
     private String m_strKeyStorePassword=null;

    private SSLSocket m_sslSocket=null;
    private SSLServerSocket m_sslServerSocket=null;
    private SSLServerSocketFactory m_sslSockFactory=null;
    private String  enabledCipherSuitesList=null;
    private String[] enabledCipherSuites=null;
    /**
     * Lets open tell its first call apart from later ones, when m_sslSocket already holds the
     * previously accepted socket.
     */
    boolean firstTime =true;
    /**
     * Default protocols; init replaces them when the https.protocols system property is set.
     */
    private String protocols[]={"TLSv1.2","TLSv1.3"};

    /**
     * Name passed to SSLContext.getInstance; initializeServerSocketParams overwrites it with the
     * ssl.Protocol property when that is non-blank.
     */
    private String protocol="TLS";

    public SSLServerTransportImpl() {
    }

    public void init(Object[] args) throws TransportException {
        try{
            // Arguments are positional: index 0 is the port, 1 the accept backlog, 5 and 7 the
            // trust and key store paths relative to PureUtils.rootDir, and 6 and 8 their
            // passwords; a missing index or non-numeric port throws and is rethrown as
            // TransportException.
            this.m_nPortNumber = Integer.parseInt(((String)args[0]).trim());
            this.m_strTrustStoreFile=PureUtils.rootDir+((String)args[5]).trim();
            m_strTrustStorePassword=((String)args[6]).trim();
           
            m_strKeyStore=PureUtils.rootDir+((String)args[7]).trim();
            m_strKeyStorePassword=((String)args[8]).trim();

            String propertyMustSet = System.getProperty(STR_TRUST_STORE);
            // An existing trust store setting is kept; close later removes the property whatever
            // its source.
            if (propertyMustSet == null){
                System.setProperty(STR_TRUST_STORE,this.m_strTrustStoreFile);
            }
            // Must precede socket creation, since it assigns m_sslSockFactory.
            initializeServerSocketParams();
            
            String server = SocketUtil.getServerHost();
            // With a configured host the socket binds only to that address with the backlog from
            // args[1]; otherwise it listens on all local addresses with the default backlog.
            if (server != null)
            	m_sslServerSocket=(SSLServerSocket)m_sslSockFactory.createServerSocket (this.m_nPortNumber, Integer.parseInt((String)args[1]), InetAddress.getByName(server));
            else
            	m_sslServerSocket=(SSLServerSocket)m_sslSockFactory.createServerSocket (this.m_nPortNumber);

            String sslProperties=System.getProperty("https.protocols");
            // When unset or empty the property is filled with the same two defaults, so later
            // readers of it see them.
            if(sslProperties==null || sslProperties.equals("")){
                System.setProperty("https.protocols","TLSv1.2,TLSv1.3");
            }else{
                String sProperties=sslProperties.trim();
                StringTokenizer st2=new StringTokenizer(sProperties,",");
                // Each comma token becomes one entry without trimming, e.g. "TLSv1.2,TLSv1.3"
                // gives two entries, while "TLSv1.2, TLSv1.3" keeps a leading space in the second.
                this.protocols=new String[st2.countTokens()];

                int m=0;
                while (st2.hasMoreTokens()){
                    this.protocols[m]=st2.nextToken();
                    m++;
                }


            }
             m_sslServerSocket.setEnabledProtocols(protocols);

            if(args.length>10){
                    this.enabledCipherSuitesList=((String) args[9]).trim();
                    StringTokenizer st=new StringTokenizer(enabledCipherSuitesList, ",");
                    this.enabledCipherSuites=new String[st.countTokens()];
                    int i=0;
                    while (st.hasMoreTokens()){
                        enabledCipherSuites[i++] =st.nextToken();
                    }

                     m_sslServerSocket.setEnabledCipherSuites(enabledCipherSuites);
             }
            // Logs the suites actually enabled, joined by commas: [A, B] gives "A,B", and an empty
            // array logs an empty list.
            String[] suites= m_sslServerSocket.getEnabledCipherSuites();
            if (suites != null){
            	StringBuffer cipherSuites = new StringBuffer();
            	int len = suites.length;
            	if (len > 0){
            		cipherSuites.append(suites[0]);
            		for ( int k=1; k<len; k++)
            		{
                        cipherSuites.append(",");
                        cipherSuites.append(suites[k]);
            		}
            	}
            	NmsLogMgr.MISCUSER.log("[SSLServerTransportImpl] : SSLServerSocket enabled CipherSuites "+cipherSuites.toString(),4);
            }
            
        }catch (Exception e){
            e.printStackTrace();
            throw new TransportException(e.getMessage());
        }

    }

    public SessionTransportProvider open(String[] args) throws TransportException {

    	if (!firstTime)  m_sslSocket.setEnabledCipherSuites(new String[]{});
    	firstTime=false;
    	SSLSessionTransportImpl sp=null;
        try {
            // accept blocks until a client connects; the handshake runs here so a failure surfaces
            // before the session streams are built, and any failure reaches the caller as
            // TransportException.
            m_sslSocket=((SSLSocket)m_sslServerSocket.accept());
            m_sslSocket.startHandshake();
            sp = new SSLSessionTransportImpl(m_sslSocket,null);
            sp.open(args);
        } catch (Exception ex) {
            throw new TransportException(ex.getMessage());
        }

        return sp;
    }

    public void close() throws TransportException {
        try{
            System.getProperties().remove(STR_TRUST_STORE);
            if (this.m_sslServerSocket != null){
                this.m_sslServerSocket.close();
                this.m_sslServerSocket = null;
                this.m_sslSockFactory=null;
            }
        }catch(Exception e){
            throw new TransportException(e.getMessage());
        }
   }

	public void setLogInterface(LogInterface logInterface) {
		// Do nothing
	}
   
    /**
     * Builds the server socket factory from the key store: store type, key manager algorithm and
     * context protocol come from system properties, falling back to JKS, SunX509 and the protocol
     * field.
     */
    private void initializeServerSocketParams() throws TransportException{
        try{
            KeyManagerFactory kmf = null;
            KeyStore ks = null;

            // get the KeyStore instance
            String keystoreType=System.getProperty("javax.net.ssl.keyStoreType");
            if (keystoreType == null){
                ks = KeyStore.getInstance("JKS");
            }else{
                ks = KeyStore.getInstance(keystoreType);
            }

            // get the KeyManagerFactory instance
            String managerAlgorithmType=System.getProperty("ssl.KeyManagerFactory.algorithm");
            if (managerAlgorithmType==null || managerAlgorithmType.trim().equals(""))
                kmf = KeyManagerFactory.getInstance("SunX509");
            else
                kmf = KeyManagerFactory.getInstance(managerAlgorithmType);

            // get the socket factory instances.
            SSLContext sslContext = null;

            //protocol type made configurable         
            String protocolType=System.getProperty("ssl.Protocol");
            if(protocolType==null ||protocolType.trim().equals(""))
                sslContext=SSLContext.getInstance(protocol);
            else{
                protocol=protocolType;
                sslContext=SSLContext.getInstance(protocol);
            }            

            // The same password unlocks the store and its keys; a wrong password or missing file
            // ends as TransportException.
            ks.load(new FileInputStream(this.m_strKeyStore), this.m_strKeyStorePassword.toCharArray());
            kmf.init(ks, this.m_strKeyStorePassword.toCharArray());

            // Null trust managers and random source make JSSE use its default trust managers and
            // SecureRandom.
            sslContext.init(kmf.getKeyManagers(), null, null);

            m_sslSockFactory=sslContext.getServerSocketFactory();
        }catch (Exception ex){
            throw new TransportException(ex.getMessage());
        }
    }

}
