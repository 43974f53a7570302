/*
 * Caches one instance keyed on the name, which is opened as a URL. A request for another name
 * discards it and rereads.
 */
package com.adventnet.nms.severity;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * The severities of conf/SeverityInfo.conf: a line a severity, its name, its
 * number and its colour as R-G-B; '#' starts a comment.
 */
public class SeverityInfo {
	private static SeverityInfo instance;

	private final String fileName;

	private final Hashtable nameVsNumber = new Hashtable();

	private final Hashtable numberVsColor = new Hashtable();

	private SeverityInfo(String fileName) {
		this.fileName = fileName;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(fileName).openStream()))) {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				StringTokenizer st = new StringTokenizer(line);
				String name = st.nextToken();
				Integer number = Integer.valueOf(st.nextToken());
				StringTokenizer rgb = new StringTokenizer(st.nextToken(), "-");
				// Stored before the colour is parsed, so a bad R-G-B leaves the name with a number
				// that has no colour. For example, "Critical 1 255-0-0" maps Critical to 1 and 1
				// to Color(255,0,0). A duplicate name keeps the later number.
				nameVsNumber.put(name, number);
				numberVsColor.put(number, new Color(Integer.parseInt(rgb.nextToken()),
						Integer.parseInt(rgb.nextToken()), Integer.parseInt(rgb.nextToken())));
			}
		} catch (Exception e) {
			// Any failure stops reading at that line; entries from earlier lines stay.
			System.err.println("Error while reading the severities of " + fileName + ": " + e);
		}
	}

	public static synchronized SeverityInfo getInstance(String fileName) {
		// A different name, including null, always rebuilds the instance.
		if (instance == null || !instance.fileName.equals(fileName)) {
			instance = new SeverityInfo(fileName);
		}
		return instance;
	}
}
