package com.adventnet.nms.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

public class CheckWebServerConnection {


  /**
   * Checks whether the Web server is running and connections can be made to it. If it can't be reached, it retries the connection
   * depending upon TOMCAT_CONNECTION_RETRIES value.
   * <p>
   * TOMCAT_CONNECTION_RETRIES is optional and is defaulted to 1, if it is not
   * configured.
   * 
   * @param serverName
   *            the host name or IP address of the Web server that needs to be pinged.
   * @param port
   *            the port number in which the Web server is running.
   * @throws Exception
   *             if the Web server is not reachable.
   */
  public void checkWebServerConnection(String serverName, String port) throws Exception {
    
    // Counts failed attempts. An exception is thrown only once retry exceeds webServerRetries, so
    // the default of 1 allows two attempts in total.
    int retry = 0;
    int webServerRetries = 1;
    String protocol = NmsUtil.getProtocolName();
    
    if(NmsUtil.getParameter("TOMCAT_CONNECTION_RETRIES") != null) { // No I18N
      // A non-numeric value makes parseInt throw NumberFormatException before any attempt is made.
      webServerRetries = Integer.parseInt(NmsUtil.getParameter("TOMCAT_CONNECTION_RETRIES"));  // No I18N
    }
    
    System.out.println(" CheckWebServerConnection :  Starting with retries as " + webServerRetries + " ..... "); // No I18N

    // The host and port are joined with no scheme here. The scheme is added below from the
    // protocol NmsUtil reports.
    String con_url = serverName + ":"+ port + "/unauthenticatedservlets/com.adventnet.nms.servlets.ConnectionCheckServlet"; // No I18N
    if(protocol.equalsIgnoreCase("https")) { // No I18N
      con_url = "https://" + con_url;
    } else {
      con_url = "http://" + con_url; // No I18N
    }

    while(true) { // Loop 1

      try {

        URL url = new URL(con_url);
        InputStream insr = url.openConnection().getInputStream();
        BufferedReader in = new BufferedReader(new InputStreamReader(insr));
        String inputStr = null;
        // Finding "Successfully" on any line ends the check. A response that is read to the end
        // without it also returns normally, so only exceptions count as failure.
        while ((inputStr = in.readLine()) != null  ) { // Loop 2

          if(inputStr.indexOf("Successfully") != -1) {  // No I18N
            in.close();
            return;
          }
        } // End of Loop 2
        // Reached when the stream ends without the marker. Any readable response is treated as a
        // server that is up.
        in.close();
        return;
      }
      catch (MalformedURLException ex) {
        retry++;
        System.err.println(" CheckWebServerConnection : MalformedURLException : " + ex.getMessage()); // No I18N
        try {
          Thread.sleep(500);
        } catch(Exception e) {
        }

        // Each failure waits 500 ms before this test, including the last one, which then throws.
        if(retry > webServerRetries) {
          throw new Exception("Invalid URL"); // No I18N
        }
      }
      catch (ConnectException ex) {
        retry++;
        System.err.println(" CheckWebServerConnection : ConnectException : " + ex.getMessage()); // No I18N
        try {
          Thread.sleep(500);
        } catch(Exception e) {
        }

        if(retry > webServerRetries) {
          throw new Exception("Connection Refused"); // No I18N
        }
      }
      catch (UnknownHostException ex1) {
        // An unknown host is not retried, because repeating the attempt cannot change the outcome.
        throw new Exception("Unknown Host"); // No I18N
      }
      catch (IOException ex1) {
        // This catch comes after ConnectException and UnknownHostException, which are both
        // IOExceptions. It handles every other I/O failure.
        ex1.printStackTrace();
        retry++;
        System.err.println(" CheckWebServerConnection : IOException : " + ex1.getMessage()); // No I18N

        try {
          Thread.sleep(500);
        } catch(Exception e) {
        }

        if(retry > webServerRetries) {
          throw new Exception(ex1.getMessage()); 
        }
      }
    } // End of Loop 1
  }
} //End of class
