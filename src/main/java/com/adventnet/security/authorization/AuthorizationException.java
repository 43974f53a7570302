package com.adventnet.security.authorization;

/**
 * Thrown when the authorization data cannot be read or changed.
 */
public class AuthorizationException extends Exception {
	public AuthorizationException(String message) {
		super(message);
	}

	/**
	 * The cause is kept so callers can see the underlying SQL or I/O error.
	 */
	public AuthorizationException(String message, Throwable cause) {
		super(message, cause);
	}
}
