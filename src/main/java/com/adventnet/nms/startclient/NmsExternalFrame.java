package com.adventnet.nms.startclient;

import com.adventnet.nms.util.NmsClientUtil;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * A window of the client outside its main window, with a status line of its own.
 */
public class NmsExternalFrame extends JFrame {
	private final JLabel status = new JLabel(" ");

	public NmsExternalFrame(String title) {
		super(title);
		// Opaque, since a JLabel otherwise paints no background and setTheText's background colour
		// would not show.
		status.setOpaque(true);
		// Kept in the south, so content added to the centre does not cover it.
		getContentPane().add(status, BorderLayout.SOUTH);
	}

	/** Shows the text in the status line in the colours of the status key (NmsClientUtil.ERROR_COLOR, ...). */
	public void setTheText(String text, String colorKey) {
		status.setText(text);
		status.setBackground(NmsClientUtil.getBGStatusColor(colorKey));
		status.setForeground(NmsClientUtil.getFGStatusColor(colorKey));
	}
}
