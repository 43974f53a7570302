package com.adventnet.nms.store.relational;

/**
 * Database dialect helpers.
 */
public class RelationalUtil {
	/** The physical name of a column: on H2 the name itself. */
	public static String getAlias(String column) {
		// Every column is returned unchanged, with no mapping.
		return column;
	}
}
