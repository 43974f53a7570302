package com.adventnet.nms.util;

import javax.swing.JMenuItem;
import javax.swing.event.EventListenerList;

/**
 * A menu item of the client: what it does (action_type, such as a frame to
 * open) and on what (action_value, such as the frame's class).
 */
public class NmsMenuItem extends JMenuItem {
	/**
	 * Both fields are null until the menu item is configured.
	 */
	public String action_type = null;

	public String action_value = null;

	private boolean stateOnMultipleSelection = true;

	public NmsMenuItem(String text) {
		super(text);
	}

	public void setStateOnMultipleSelection(boolean state) {
		stateOnMultipleSelection = state;
	}

	public boolean getStateOnMultipleSelection() {
		return stateOnMultipleSelection;
	}

	public EventListenerList getListenerList() {
		// Gives out the button's listener list, for example for JDK13Util.getListeners.
		return listenerList;
	}
}
