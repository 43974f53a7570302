package com.adventnet.nms.util;

import javax.swing.JDesktopPane;

/**
 * The parts of the client's main window that other code reaches.
 */
public class NmsUiAPI {
	/** The desktop of the main window's internal frames. */
	public static JDesktopPane getDesktopPane() {
		// The main panel is reached on every call and never cached.
		return NmsClientUtil.getMainPanel().getDesktopPane();
	}
}
