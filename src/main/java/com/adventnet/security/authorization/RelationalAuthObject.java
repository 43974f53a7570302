package com.adventnet.security.authorization;

import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.PureServerUtils;

/**
 * The base of the classes that keep the security data in the database: the
 * database, its product name, and the writer that copies the tables back to
 * conf/securitydbData.xml under the security conf path.
 */
public class RelationalAuthObject {
	protected RelationalAPI relapi;

	/**
	 * This is static, so it is shared by all instances and filled only by the first init that
	 * finds it null.
	 */
	public static String databaseName;

	protected AuthXmlWriter authXmlWriter;

	String securityConfPath;

	public void init(RelationalAPI relapi) {
		this.relapi = relapi;
		if (databaseName == null) {
			databaseName = PureServerUtils.getDatabaseName();
		}
		// The writer keeps this object, so it sees later setSecurityConfPath calls.
		authXmlWriter = new AuthXmlWriter(this);
	}

	/** The folder that holds conf/securitydbData.xml; PureUtils.rootDir when not set. */
	public void setSecurityConfPath(String path) {
		securityConfPath = path;
	}
}
