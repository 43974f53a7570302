package com.adventnet.nms.util;

import javax.swing.JMenu;

/**
 * A menu of the client: it may name the item that a double click runs, and
 * whether it stays enabled when several objects are selected.
 */
public class NmsMenu extends JMenu {
	/**
	 * Null means no item is run on a double click.
	 */
	public Object doubleClickMenuItem = null;

	/**
	 * True by default: the menu stays enabled when several objects are selected unless it is set
	 * false.
	 */
	private boolean stateOnMultipleSelection = true;

	public NmsMenu(String text) {
		super(text);
	}

	public void setStateOnMultipleSelection(boolean state) {
		stateOnMultipleSelection = state;
	}

	public boolean getStateOnMultipleSelection() {
		return stateOnMultipleSelection;
	}
}
