package com.adventnet.nms.util;

import java.util.EventListener;

import javax.swing.event.EventListenerList;

/**
 * Helpers over the event listener lists of Swing components.
 */
public class JDK13Util {
	public static EventListener[] getListeners(EventListenerList list, Class type) {
		// Returns only listeners added for exactly this type, and an empty array when there are
		// none.
		return list.getListeners(type);
	}
}
