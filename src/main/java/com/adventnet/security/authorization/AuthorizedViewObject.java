/*
 * Holds a view name with its Properties; the Properties object is stored and returned as given, so
 * any change made through it shows for every holder.
 */
package com.adventnet.security.authorization;

import java.util.Properties;

/**
 * An authorized view: its name and its properties.
 */
public class AuthorizedViewObject {
	private final String authorizedViewName;
	private final Properties viewProperties;

	public AuthorizedViewObject(String authorizedViewName, Properties viewProperties) {
		this.authorizedViewName = authorizedViewName;
		this.viewProperties = viewProperties;
	}

	public String getAuthorizedViewName() {
		return authorizedViewName;
	}

	public Properties getViewProperties() {
		return viewProperties;
	}
}
