/*
 * Captures what an action writes to the standard streams. `by` swaps `System.out` and `System.err`
 * for auto-flushing streams over byte buffers, runs the action, puts the old streams back, and
 * returns both buffers as text.
 */
package com.adventnet.nms.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** What an action printed to System.out and System.err while it ran. */
public final class Printed {
	public interface Action {
		void run() throws Exception;
	}

	public final String out;

	public final String err;

	private Printed(String out, String err) {
		this.out = out;
		this.err = err;
	}

	public static Printed by(Action action) throws Exception {
		PrintStream oldOut = System.out, oldErr = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream(), err = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(err, true));
		try {
			action.run();
		} finally {
			System.setOut(oldOut);
			System.setErr(oldErr);
		}
		return new Printed(out.toString(), err.toString());
	}
}
