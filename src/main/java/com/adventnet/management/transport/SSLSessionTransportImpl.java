package com.adventnet.management.transport;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.SocketException;
import java.text.MessageFormat;

import javax.net.ssl.SSLSocket;

/**
 *This class implements the TransportProvider interface using SSLSockets.
 *This class encapsulates and supports session oriented communication.
 */
public class SSLSessionTransportImpl implements SessionTransportProvider {
    /**
     * The socket which represents the session oriented call.
     */
    private SSLSocket m_sslSocket = null;

    /**
     * The outgoing data stream instance.
     */
    private DataOutputStream m_doStream = null;

    /**
     * The incoming data stream instance
     */
    private DataInputStream m_dinStream = null;

    /**
     * To control the packet size
     */
    private int maxPacketSize = 60000000;

    /**
     * Creates a session transport over the given socket.
     */
	public SSLSessionTransportImpl(SSLSocket socket, LogInterface logInterface) {
       m_sslSocket = socket;
    }
	
	/**
	 * This must run before read or write, since both use the streams created here.
	 */
	public int open(String[] args) throws TransportException {
		   try {
	           m_doStream=new DataOutputStream(m_sslSocket.getOutputStream());
	           m_dinStream=new DataInputStream(m_sslSocket.getInputStream());
	       } catch (Exception ex) {
	           throw new TransportException(ex.getMessage());
	       }
	       return 0;
	}
	
    /**
     *This method closes the socket but this should ensure that the all
     *the resources are properly freed in the JVM
     */
    public int close() throws TransportException {
        try {
        	if (m_dinStream != null ) m_dinStream.close();
        	if (m_doStream != null ) m_doStream.close();
        	// Closing either stream also closes the socket, so this last close only matters if the
        	// streams were never created.
        	if (m_sslSocket != null ) m_sslSocket.close();
        	m_sslSocket = null;
        	m_doStream = null;
        	m_dinStream = null;
        } catch (Exception ex) {
            throw new TransportException(ex.getMessage());
        }
        return 0;
    }
    /**
     *This method writes content onto the socket created.
     *@param data - The content which needs to be packed onto
     *the socket
     *@param length - The number of bytes to be transmitted.
     */
    public synchronized int write(byte[] data,int length) throws TransportException {
        try {
            m_doStream.writeInt(length);
            m_doStream.write(data,0,length);
            m_doStream.flush();

        } catch (Exception ex) {
            throw new TransportException(ex.getMessage());
        }
        return 0;
    }
    /**
     *This method reads content off the socket created.
     *@return the bytes read, or null if the packet exceeds the maximum size.
     */
    public byte[] read() throws TransportException {
        int length=-1;
        byte []data = null;
        try {
            length=m_dinStream.readInt();

	     // A negative length makes the array allocation fail, and that failure surfaces as a
	     // TransportException.
	     if(length < maxPacketSize){
                 data=new byte[length];
                 m_dinStream.readFully(data,0,length);
            } else {
                m_dinStream.skipBytes(length);
                // A failure while building or writing the log message is ignored so that the skip
                // still returns normally.
                try{
                    String msg = NmsUtil.GetString("maxPacketSize.exceeded.message");
                    msg = MessageFormat.format(msg , new String[]{Integer.toString(maxPacketSize) , m_sslSocket.getInetAddress().getHostAddress()});
                    NmsLogMgr.MISCUSER.log(msg,4);
                }catch(Exception ex){
                //Ignore
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new TransportException(ex.getMessage());
        }
        return data;
    }
    /**
     *This method returns the local port number of the socket.
     *@return int - the port number.
     */
    public int getPort() {
        // This is the local port, not the peer's.
        return m_sslSocket.getLocalPort();
    }

	public InetAddress getAddress() {
		return m_sslSocket.getInetAddress();
	}

	public String getHostName() {
		return m_sslSocket.getInetAddress().getHostName();
	}

    public int setSoTimeout(int timeout) throws TransportException {
        try{
            m_sslSocket.setSoTimeout(timeout);
            return 0;
        }catch(SocketException e){
            throw new TransportException("Exception while setting socket timeout : "+e.toString());
        }
    }

}
