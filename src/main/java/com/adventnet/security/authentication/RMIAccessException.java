package com.adventnet.security.authentication;

/**
 * Thrown when a remote API cannot be had through RMIAccessAPI.
 */
public class RMIAccessException extends Exception {
	/**
	 * A message only, with no cause.
	 */
	public RMIAccessException(String message) {
		super(message);
	}
}
