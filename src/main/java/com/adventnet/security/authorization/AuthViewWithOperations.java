package com.adventnet.security.authorization;

import java.util.Hashtable;
import java.util.Properties;

/**
 * An authorized view with its properties and its operations, each operation
 * with its type ("1" allowed, "0" denied).
 */
public class AuthViewWithOperations {
	private String authorizedViewName;
	private Properties viewProperties = new Properties();
	/**
	 * Operation name to type. Adding an operation again replaces its type.
	 */
	private Hashtable operations = new Hashtable();

	public AuthViewWithOperations() {
	}

	public void setAuthorizedViewName(String name) {
		authorizedViewName = name;
	}

	public String getAuthorizedViewName() {
		return authorizedViewName;
	}

	/**
	 * A null replaces the default empty properties.
	 */
	public void setViewProperties(Properties props) {
		viewProperties = props;
	}

	public void addOperation(String operationName, String operationType) {
		// Hashtable takes no nulls: a null name or type throws NullPointerException.
		operations.put(operationName, operationType);
	}
}
