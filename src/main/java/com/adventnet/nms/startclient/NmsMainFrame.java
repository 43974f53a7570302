/*
 * Builds the client's main window around a new MainPanel: the panel's menu bar becomes the frame's
 * menu bar, the panel fills the centre, and an icon is set only when one is found.
 */
package com.adventnet.nms.startclient;

import com.adventnet.nms.util.NmsClientUtil;

import java.awt.BorderLayout;
import java.awt.Image;

import javax.swing.JFrame;

/**
 * The client's main window.
 */
public class NmsMainFrame extends JFrame {
	public MainPanel mp;

	public NmsMainFrame() {
		super(NmsClientUtil.GetString("Network Management Client"));
		mp = new MainPanel();
		setJMenuBar(mp.menuBar);
		getContentPane().add(mp, BorderLayout.CENTER);
		Image icon = NmsClientUtil.getFrameIcon();
		if (icon != null) {
			setIconImage(icon);
		}
		setSize(800, 600);
	}
}
