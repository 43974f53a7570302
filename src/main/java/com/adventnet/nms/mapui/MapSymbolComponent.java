package com.adventnet.nms.mapui;

import java.util.Vector;

/**
 * A symbol of the map; the object types that map symbols are known for.
 */
public class MapSymbolComponent {
	private static final Vector objTypes = new Vector();

	/** Adds the types of the Vector that are not known yet. */
	public static synchronized void addObjTypes(Object types) {
		// types must be a Vector, or a ClassCastException is thrown. First-seen order is kept and
		// duplicates are skipped.
		Vector v = (Vector) types;
		for (int i = 0; i < v.size(); i++) {
			if (!objTypes.contains(v.elementAt(i))) {
				objTypes.addElement(v.elementAt(i));
			}
		}
	}
}
