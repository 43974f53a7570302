package com.adventnet.nms.startclient;

import javax.swing.JApplet;

/**
 * A window of the client that a menu item of the main window opens, such as
 * the password configurator: it is given the client's applet, then shown.
 */
public interface NmsFrame {
	/**
	 * Called before setVisible, with the client's applet.
	 */
	public void init(JApplet applet);

	public void setVisible(boolean b);
}
