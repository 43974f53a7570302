package com.adventnet.nms.util;

import javax.swing.JPasswordField;

/**
 * The password field of the client's password windows.
 */
public class PasswordField extends JPasswordField {
	/**
	 * An empty field with the JPasswordField defaults.
	 */
	public PasswordField() {
		super();
	}
}
