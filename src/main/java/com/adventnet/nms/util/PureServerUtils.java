/*
 * Loads conf/database_params.conf under the installation root as a properties file; yields null
 * when the file cannot be read or has no DATABASE_NAME.
 */
package com.adventnet.nms.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Server-side utility.
 */
public class PureServerUtils {
	/** The DATABASE_NAME of conf/database_params.conf. */
	public static String getDatabaseName() {
		Properties params = new Properties();
		try (InputStream in = new FileInputStream(PureUtils.rootDir + "conf/database_params.conf")) {
			params.load(in);
		} catch (Exception e) {
			return null;
		}
		return params.getProperty("DATABASE_NAME");
	}
}
