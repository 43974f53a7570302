package com.adventnet.security.authentication;

/**
 * Implementations of this interface are used to do one way password encryption.
 * One way encryption algorithms generate a digest of the clear text password.
 */
public interface PasswordOneWayEncryptionAPI {
    /**
     * Encrypts the plain text password and generates a digest
     */
    public String enCrypt(String pwd) throws PasswordEncryptionException; 
}
