package com.adventnet.nms.util;

import java.net.URL;

/**
 * Shows a help page, a path under the root of the web tier, in a new window
 * of the applet's context.
 */
public class HelpUserClassImpl implements HelpUserClassInterface {
	public void showHelpURL(String parent, String url) {
		try {
			// The url is resolved against the folder above the applet page. For example, page
			// /a/b/x.html with "help/i.html" gives /a/help/i.html.
			URL page = new URL(new URL(NmsClientUtil.applet.getDocumentBase(), "../"), url);
			NmsClientUtil.applet.getAppletContext().showDocument(page, "_blank");
		} catch (Exception e) {
			System.err.println(NmsClientUtil.GetString("Cannot show the help page ") + url + ": " + e);
		}
	}
}
