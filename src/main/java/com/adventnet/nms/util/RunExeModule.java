package com.adventnet.nms.util;

/**
 * A module of the start that runs a program as a process: args[0] holds the
 * program and its arguments in one string.
 */
public abstract class RunExeModule implements RunProcessInterface {
	protected boolean initialized = false;

	protected Process process;

	public void main(String[] args, boolean wait) {
		try {
			// Splits the command on whitespace, so a quoted argument with spaces becomes several.
			// The process writes to the server's own console.
			process = new ProcessBuilder(args[0].trim().split("\\s+")).inheritIO().start();
			if (wait) {
				// With wait, this blocks the calling thread until the program ends. A failure is
				// only logged.
				int exit = process.waitFor();
				NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Process ended: ") + args[0] + " (" + exit + ")", 2);
			}
		} catch (Exception e) {
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Unable to run ") + args[0], e);
		}
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void shutDown() {
		// Destroys the process only while it still runs.
		if (process != null && process.isAlive()) {
			process.destroy();
		}
	}
}
