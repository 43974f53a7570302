package com.adventnet.nms.util;

import java.awt.Component;

/**
 * Collects information messages in a window of its own, statusWin.
 */
public class InfoDialog {
	public Component statusWin;

	public InfoDialog() {
		// Uses the ErrorDialog window under another title. Each message added is a line of it.
		ErrorDialog win = new ErrorDialog();
		win.setTitle(NmsClientUtil.GetString("Information Messages"));
		statusWin = win;
	}

	public void add(String msg) {
		((ErrorDialog) statusWin).add(msg);
	}
}
