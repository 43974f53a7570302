package com.adventnet.nms.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Utility shared by the client and the server.
 */
public class CommonUtil {
	/** The date format of the client. */
	public static DateFormat NmsFormatter = new SimpleDateFormat("MMM dd,yyyy hh:mm:ss a");

	public static InputStream openFile(File file) throws IOException {
		// The caller owns the stream and must close it.
		return new FileInputStream(file);
	}
}
