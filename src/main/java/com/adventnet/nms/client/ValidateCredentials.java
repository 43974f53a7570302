package com.adventnet.nms.client;

import java.util.Properties;

/**The Interface for Validation Related to Login
 * You need to implement this interface to do user authentication after successful connection to server
 * add the Jar / Class file for this implementation in your webserver/applet Pack.
 *
 */

public interface ValidateCredentials {


     /**
     * To validate the user while loging in.
     * @param username The user name used for Login
     * @param password The password used for Login
     * @param validationArgs to pass optional arguments for validation like Domain Name, Profile Name etc.
     * @return boolean <code>true</code> if the user is a Valid user
     	<code>false</code> if the user is a Invalid/Not-Authorised for this NMS Java UI client.
     */
    public boolean validate( String username,
			      String password,
			      String validationArgs);

     /**
     * To validate the user while loging in.
     * @param username The user name used for Login
     * @param password The password used for Login
     * @param validationArgs to pass optional arguments for validation like Domain Name, Profile Name etc.
     * @param ConnParams connection parameters for additional parameters that might be used by your implementation class.
     * Properties doesn't support null values, so check with Properties.containsKey(obj)
     * before reading a parameter.
     *
     * @return boolean <code>true</code> if the user is a Valid user
     	<code>false</code> if the user is a Invalid/Not-Authorised for this NMS Java UI client.
     */
    public  boolean validate(String username, String password, String validationArgs, Properties ConnParams);

}
