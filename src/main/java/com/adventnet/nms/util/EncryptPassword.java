package com.adventnet.nms.util;

import com.adventnet.security.AuthUtil;
import com.adventnet.security.authentication.PasswordEncryptionException;
import com.adventnet.security.authorization.Coding;
import com.adventnet.security.common.SecurityXMLParser;

import java.io.File;

/**
 * Allows you to encrypt any password and allows only authorized users to encrypt the password.
 * The user is verified against <tt>conf/securitydbData.xml</tt> of the given installation directory.
 * <p>
 * Sample usage :
 * <p>
 *<blockquote><pre>
 * java -cp <i>classpath</i> com.adventnet.nms.util.EncryptPassword <i>installDir</i> <i>userName</i> <i>password</i> <i>passwordToEncrypt</i>
 *</pre></blockquote>
 * 
 * <pre><b>it will generate the output  like: </b></pre>
 * 
 * <pre> Encrypted Password for password "<i>passwordToEncrypt</i>" is : <i>encryptedPassword</i></pre>
 */

public class EncryptPassword {


    
    /**
     * Expects exactly four arguments: installation directory, user name, login password and the
     * password to encode. Fewer than four throws ArrayIndexOutOfBoundsException.
     */
    private void encrypt(String[] args) {
        SecurityXMLParser sparser = null;
    	String DM = args[0];
    	String uname = args[1];
    	String pwd = args[2];
    	String encPass = args[3];
    	try {
        	sparser = new SecurityXMLParser();
        	String confFile = DM+"/conf/securitydbData.xml";
        	// A parse failure exits with status 1, so sparser is never null when it is used below.
        	sparser.parseInputStream(SecurityXMLParser.openFile(new File(confFile)));
    	} catch(Exception e) {
    	    System.out.println("Exception while instantiating SecurityXMLParser :");
    	    e.printStackTrace();
    	    System.exit(1);
    	}
    	try {
    	    // The login password is one-way encrypted before the check, so isAuthenticated
    	    // compares it in that encrypted form.
    	    pwd  = AuthUtil.getOneWayEncryptedText(pwd);
    	} catch(PasswordEncryptionException pe) {
    	    System.out.println("Exception while Encrypting the Password before authentication "+pe);
    	    pe.printStackTrace();
    	    System.exit(1);
    	}  
        String encryptedPass=null;
        boolean status = sparser.isAuthenticated(uname,pwd);   
    	if (status){
        	// The password is encoded only after authentication succeeds. A failed login prints a
        	// message but still exits normally.
        	encryptedPass = Coding.convertToNewBase(encPass);
        	System.out.println("Encrypted Password for password \""+encPass+"\" is : "+encryptedPass);
    	} else {
    	    System.err.println("Authentication failed for this User \""+uname+"\". Cannot display encrypted password.");
    	}
    }  
    public static void main( String[] args ) {
        (new EncryptPassword()).encrypt(args);
    }
    
}
