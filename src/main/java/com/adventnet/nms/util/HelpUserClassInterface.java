package com.adventnet.nms.util;

/**
 * Shows a help page: the class named HELP_INVOKER in conf/help.conf.
 */
public interface HelpUserClassInterface {
	/**
	 * The url is a path under the root of the web tier.
	 */
	public void showHelpURL(String parent, String url);
}
