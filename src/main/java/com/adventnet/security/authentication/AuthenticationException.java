package com.adventnet.security.authentication;

/**
 * Thrown when a user cannot be authenticated. The error code tells why:
 * 0 password expired, 1 user expired, 2 too many failed logins, 3 disabled,
 * 4 forced out, 5 first login, -1 invalid password or unknown status.
 */
public class AuthenticationException extends Exception {
	/**
	 * -2 means no code was given, which differs from -1.
	 */
	private static final int NO_ERROR_CODE = -2;

	private int errorCode = NO_ERROR_CODE;

	public AuthenticationException(String message) {
		super(message);
	}

	public AuthenticationException(String message, Throwable cause) {
		super(message, cause);
	}

	public AuthenticationException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	/**
	 * No message; only the code tells why.
	 */
	public AuthenticationException(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
