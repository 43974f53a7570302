package com.adventnet.nms.map.common;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Reads conf/mapIcon.data: a line an object type of the map and its icon;
 * '#' starts a comment.
 */
public class MapIconDataReader {
	private final Vector objTypes = new Vector();

	private final Hashtable typeVsIcon = new Hashtable();

	/**
	 * Any read error, a bad URL included, propagates to the caller.
	 */
	public MapIconDataReader(URL location) throws Exception {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(location.openStream()))) {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				// Only whole lines are skipped as comments; a '#' after the type is read as a
				// token.
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				StringTokenizer st = new StringTokenizer(line);
				String type = st.nextToken();
				// A type is listed even when its line names no icon. A repeated type is listed
				// twice, and its icon is the last one given.
				objTypes.addElement(type);
				if (st.hasMoreTokens()) {
					typeVsIcon.put(type, st.nextToken());
				}
			}
		}
	}

	/** The object types, in the order of the file. */
	public Object getObjTypes() {
		// This is the live Vector, not a copy.
		return objTypes;
	}
}
