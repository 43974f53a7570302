package com.adventnet.nms.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Connections from the client to the web tier, over HTTP or HTTPS as the URL says.
 */
public class SSLUtil {
	public static URLConnection getHttpsURLConnection(URL url) throws IOException {
		// The URL's scheme picks the handler, HTTP or HTTPS. No TLS settings are made here.
		return url.openConnection();
	}

	/** The stream of the URL and the HTTP response code. */
	public static Object[] getHttpsStreamObject(URL url) throws IOException {
		URLConnection conn = getHttpsURLConnection(url);
		// A connection that is not HTTP, such as file: or jar:, counts as 200.
		int code = conn instanceof HttpURLConnection ? ((HttpURLConnection) conn).getResponseCode() : 200;
		// For codes of 400 and above the stream is null, and callers must check the code.
		InputStream in = code < 400 ? conn.getInputStream() : null;
		return new Object[] {in, Integer.valueOf(code)};
	}
}
