/*
 * Serializable holder of a key, the client's properties and a password, filled by setters; only
 * the key and properties can be read, through the AuthenticationTicket getters, since the password
 * has no getter.
 */
package com.adventnet.security.authentication;

import java.io.Serializable;
import java.util.Properties;

/**
 * The ticket the FE fills and sends to the authentication API.
 */
public class AuthTicket implements AuthenticationTicket, Serializable {
	private String password = null;

	private String key = null;

	private Properties userProperties = null;

	public void setPassword(String password) {
		this.password = password;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public void setUserProperties(Properties props) {
		this.userProperties = props;
	}

	public Properties getUserProperties() {
		return userProperties;
	}
}
