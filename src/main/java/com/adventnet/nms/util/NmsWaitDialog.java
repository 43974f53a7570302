/*
 * Shows one padded message label in a dialog titled with the client's "Please wait" text; a logo
 * set in the static nmslogo becomes the label's icon.
 */
package com.adventnet.nms.util;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * A window that asks the user to wait, with the client's logo.
 */
public class NmsWaitDialog extends JDialog {
	public static Image nmslogo = null;

	private final JLabel message;

	public NmsWaitDialog(JFrame f, String msg, boolean modal) {
		super((Frame) f, NmsClientUtil.GetString("Please wait"), modal);
		message = new JLabel(msg);
		message.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
		getContentPane().add(message, BorderLayout.CENTER);
		// The close button does nothing, so only the code that shows the dialog can hide or
		// dispose of it.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		pack();
	}

	public void setVisible(boolean visible) {
		// The icon is set at each showing, so a logo assigned after construction still appears.
		if (visible && nmslogo != null) {
			message.setIcon(new ImageIcon(nmslogo));
			pack();
		}
		super.setVisible(visible);
	}
}
