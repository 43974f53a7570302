package com.adventnet.nms.mapui;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * The icons of the list views, from the text of conf/listIcon.data: a line a
 * key (an object type or a status) and its icon; '#' starts a comment.
 */
public class ListIcon {
	private final Hashtable keyVsIcon = new Hashtable();

	public ListIcon(String data) {
		// A null text gives an empty table. Splitting on '\n' leaves any '\r' in the line, and
		// trim removes it.
		StringTokenizer lines = new StringTokenizer(data == null ? "" : data, "\n");
		while (lines.hasMoreTokens()) {
			String line = lines.nextToken().trim();
			if (line.length() == 0 || line.startsWith("#")) {
				continue;
			}
			StringTokenizer st = new StringTokenizer(line);
			String key = st.nextToken();
			// A key with no icon is left out; a repeated key keeps its last icon.
			if (st.hasMoreTokens()) {
				keyVsIcon.put(key, st.nextToken());
			}
		}
	}
}
