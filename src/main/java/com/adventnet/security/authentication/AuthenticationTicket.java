package com.adventnet.security.authentication;

import java.util.Properties;

/**
 * What a client presents to be authenticated: the key computed from the
 * challenge and the client's properties.
 */
public interface AuthenticationTicket {
	public String getKey();

	/**
	 * Null unless set, as AuthTicket leaves it.
	 */
	public Properties getUserProperties();
}
