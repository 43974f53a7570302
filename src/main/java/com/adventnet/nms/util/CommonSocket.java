package com.adventnet.nms.util;

/**
 * The client's session with the server. Once it is killed (the client leaves
 * on purpose) a lost connection is not taken up again and not reported.
 */
public class CommonSocket {
	private boolean killed = false;

	/** True once the client has left, so that a lost connection is not re-established. */
	public boolean isUserStatusModified() {
		return killed;
	}

	/** Tells the user that the connection to the server is lost. */
	public void showCloseDialog() {
		// Once killMeSilently has run, the dialog is never shown.
		if (!killed) {
			NmsClientUtil.err(NmsClientUtil.getParentFrame(), PureClientUtils.GetString("The connection to the server is lost. Please restart the client."));
		}
	}

	public void killMeSilently() {
		// One way only: nothing here sets killed back to false.
		killed = true;
	}
}
