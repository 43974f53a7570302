package com.adventnet.management.transport;

import com.adventnet.nms.util.SSLUtil;

import java.applet.Applet;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * SSL client implementation of the TransportProvider interface.
 */
public class SSLClientTransportImpl implements TransportProvider{

    private SSLSocket m_sslClientSocket=null;
    private SSLSocketFactory m_sslSockFactory ;
    private String enabledCipherSuitesList=null;
    private String[] enabledCipherSuites=null;
    private String[] protocols=new String[]{"TLSv1.2","TLSv1.3"};

    private static final String STR_TRUST_STORE = "javax.net.ssl.trustStore";
    private static final String STR_TRUSTSTORE_PASSWORD="javax.net.ssl.trustStorePassword";
    private String m_strHostName=null;
    private int m_nPortNumber=-1 ;
    private Object[] params;

	public SSLClientTransportImpl(){
	}

	/**
	 * Creates the transport with additional parameters.
	 * @param params
	 */
	public SSLClientTransportImpl(Object[] params){
		this.params=params;
	}

 /**
  *Downloads the server trust store from the applet's code base, stores it
  *in the user's home directory and prepares the SSL socket factory.
  *@param args - an array whose first element is the applet, the second the
  *port number, the eighth the trust store password and the eleventh (optional)
  *a comma separated list of cipher suites.
  */
    public void init(Object[] args) throws TransportException {

        FileOutputStream fos=null;
        BufferedOutputStream bosds=null;
        BufferedInputStream bisds = null;

            try {
                // The first element must be an Applet or the cast fails. A null applet leaves the
                // factory unset, so a later open ends in a TransportException from
                // connectSSLSocket.
                Applet ap = (Applet) args[0];
                if (ap == null) {

                    return;
                }
                this.m_strHostName = ap.getCodeBase().getHost();
                String schemeName = ap.getCodeBase().getProtocol();
                int portNo = ap.getCodeBase().getPort();
                // First download the server.truststore file
                try {
                    // The download URL reuses the scheme, host and port of the applet's code base,
                    // so it comes from the same server the applet was loaded from.
                    java.net.URL truststoreUrl = new java.net.URL(schemeName + "://" +
                        this.m_strHostName + ":" + portNo +
                        "/servlets/com.adventnet.nms.servlets.DownloadTrustStore");

                    URLConnection urlConnection = null;
                    URL https = null;
                    // Only an https code base goes through SSLUtil. Any other scheme uses the
                    // plain connection from the URL.
                    if (schemeName.equalsIgnoreCase("https")) {
                        urlConnection = SSLUtil.getHttpsURLConnection(truststoreUrl);
                    } else {
                        urlConnection = truststoreUrl.openConnection();
                    }
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setRequestProperty("Content-type",
                        "application/x-www-form-urlencoded");
                    bisds = new BufferedInputStream(urlConnection.getInputStream());
                    String userHome = System.getProperty("user.home");
                    fos = new FileOutputStream(userHome + "/server.truststore");
                    bosds = new BufferedOutputStream(fos);
                    int byteread = -1;
                    // The copy runs one byte at a time, and the buffered streams on both sides
                    // keep that from turning into single-byte socket and disk operations.
                    while ( (byteread = bisds.read()) != -1) {
                        bosds.write(byteread);
                    }
                    String trustStore = userHome + "/server.truststore";
                    File trustStoreFile = new File(trustStore);
                }
                catch (Exception ex) {
                    System.out.println("Exception while downloading the truststore file");
                    ex.printStackTrace();
                }
                finally {
                    if (bisds != null) {
                        try {
                            bisds.close();
                        }
                        catch (Exception ex) {
                        }
                    }
                    // Closing the buffered stream flushes its remaining bytes and closes fos
                    // beneath it.
                    if (bosds != null) {
                        try {
                            bosds.close();
                        }
                        catch (Exception ex) {
                        }
                    }
                }

                // This JVM-wide property must be set before the default factory is first created
                // in this JVM. The default SSL context reads it only once.
                System.setProperty(STR_TRUST_STORE,
                                   System.getProperty("user.home") + "/" + "server.truststore");
                // The port arrives as a String, and a non-numeric value becomes a
                // TransportException.
                this.m_nPortNumber = Integer.parseInt( ( (String) args[1]).trim());
                System.setProperty(STR_TRUSTSTORE_PASSWORD, (String)args[7]);
                // The cipher list is optional and is read only when args has more than ten
                // elements. For example, "A,B" gives {"A","B"}, and tokens keep any surrounding
                // spaces.
                if(args.length>10){
                        enabledCipherSuitesList= ((String) args[10]).trim();
                        StringTokenizer st= new StringTokenizer(enabledCipherSuitesList, ",");
                        enabledCipherSuites=new String[st.countTokens()];
                        int i=0;
                        while (st.hasMoreTokens()){
                            enabledCipherSuites[i++] =st.nextToken();
                        }
                 }


                m_sslSockFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
            } catch (Exception ex) {
                ex.printStackTrace();
                throw new TransportException(ex.getMessage());
            }


    }

 /**
  *This method connects a client socket to the configured host and port.
  *@param args - Needed only for maintaining uniformity in the interface
  *@return Object - a object of SSLSessionTransportImpl which inherits
  *from SessionTransportProvider
  */
    public SessionTransportProvider open(String[] args) throws TransportException {

        // The returned session has no streams until the caller invokes its open method.
        connectSSLSocket();
        return new SSLSessionTransportImpl(m_sslClientSocket, null);
    }

 /**
  *This method closes all open client socket resources.
  */
    public void close() throws TransportException {
        try {
            // The trust store property is removed for the whole JVM, even when no socket was ever
            // opened.
            System.getProperties().remove(STR_TRUST_STORE);
            if (m_sslClientSocket != null) {
                m_sslClientSocket.close();
                // The factory is cleared only when a socket existed, so init must run again before
                // the next open.
                m_sslSockFactory = null;
                m_sslClientSocket = null;
            }
        } catch (Exception ex) {
            throw new TransportException(ex.getMessage());
        }

    }

	public void setLogInterface(LogInterface logInterface) {
		// Do nothing
	}

 /**
  *This method creates a SSL socket on the server specified in this class.
  */
    private void connectSSLSocket() throws TransportException {
        try {
            m_sslClientSocket=( SSLSocket)m_sslSockFactory.createSocket (m_strHostName, m_nPortNumber);
            
            // This property governs HttpsURLConnection across the JVM. The socket's own protocols
            // are set on the next line.
            System.setProperty("https.protocols", "TLSv1.2,TLSv1.3");
            m_sslClientSocket.setEnabledProtocols(this.protocols);
            // When no list was given, the provider's default suites stay enabled.
            if (enabledCipherSuites != null) m_sslClientSocket.setEnabledCipherSuites(enabledCipherSuites);
            // This replaces the parsed list with what the socket actually enabled, so the getter
            // reports the effective suites.
            setEnabledCipherSuitesinSSL(m_sslClientSocket.getEnabledCipherSuites());
            // Forcing the handshake here makes certificate or protocol failures surface from open
            // instead of on the first read or write.
            m_sslClientSocket.startHandshake();
        } catch (Exception e) {
            e.printStackTrace();
            // Both branches rethrow as TransportException, and only the log line differs.
            if(e instanceof SSLHandshakeException)
                System.err.println("SSLHandshakeException");
            else
                System.err.println("throwing TransportException");
            throw new TransportException(e.getMessage());
        }

    }
    
    /**
    *Public method to set the available cipher suites.
    *
    *@param list : List of enabled `CipherSuites`.
    */
   public void setEnabledCipherSuitesinSSL(String[] list){
       this.enabledCipherSuites= list;
   }
   /**
    *Public method to get the available cipher suites.
    *
    *@return list : List of enabled `CipherSuites`.
    *
    */
   public String[] getEnabledCipherSuitesinSSL(){
       return this.enabledCipherSuites;
   }
}
