package com.adventnet.security.authentication;

/**
 * Thrown when a password cannot be encrypted one way.
 */
public class PasswordEncryptionException extends Exception {
	/**
	 * The cause tells why, such as a missing digest.
	 */
	public PasswordEncryptionException(String message, Throwable cause) {
		super(message, cause);
	}
}
