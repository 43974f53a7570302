package com.adventnet.nms.util;

import java.io.File;

/**
 * State shared by the client and the server.
 */
public class PureUtils {
	/** The installation root: the current directory, ending with a separator. */
	public static String rootDir = new File(System.getProperty("user.dir")).getAbsolutePath() + File.separator;
}
