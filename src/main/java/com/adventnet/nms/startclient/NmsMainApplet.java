package com.adventnet.nms.startclient;

import com.adventnet.nms.util.NmsClientUtil;

import java.util.Hashtable;

import javax.swing.JApplet;

/**
 * The client's start: the applet its host runs. Parameters set by the
 * client take the place of the host's.
 */
public class NmsMainApplet extends JApplet {
	private final Hashtable parameters = new Hashtable();

	private NmsMainFrame nmsMainFrame = null;

	public void init() {
		NmsClientUtil.init(this);
		nmsMainFrame = new NmsMainFrame();
		nmsMainFrame.setVisible(true);
	}

	public String getParameter(String name) {
		String value = (String) parameters.get(name);
		return value != null ? value : super.getParameter(name);
	}

	public void setParameter(String name, String value) {
		parameters.put(name, value);
	}

	public NmsMainFrame getNmsMainFrame() {
		return nmsMainFrame;
	}
}
