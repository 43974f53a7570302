package com.adventnet.nms.startnms;

import com.adventnet.management.log.SystemUtil;

/**
 * The progress of the start on the console: a message, then a dot a second
 * while the start runs, until the busy cursor is stopped.
 */
public class PrintMessage {
	private static Thread busyCursor;

	public static synchronized void startBusyCursor(String message) {
		// Any earlier cursor is stopped first, so only one thread prints dots.
		stopBusyCursor();
		SystemUtil.cout.println(message);
		busyCursor = new Thread("BusyCursor") {
			public void run() {
				try {
					while (true) {
						Thread.sleep(1000);
						SystemUtil.cout.print(".");
						SystemUtil.cout.flush();
					}
				} catch (InterruptedException e) {
				}
			}
		};
		// Daemon, so a cursor left running does not keep the JVM alive.
		busyCursor.setDaemon(true);
		busyCursor.start();
	}

	public static synchronized void stopBusyCursor() {
		// Does nothing when no cursor runs, so it may be called more than once.
		if (busyCursor == null) {
			return;
		}
		busyCursor.interrupt();
		try {
			// Waits for the thread to end, so no dot is printed after the newline below.
			busyCursor.join();
		} catch (InterruptedException e) {
		}
		busyCursor = null;
		SystemUtil.cout.println();
	}
}
