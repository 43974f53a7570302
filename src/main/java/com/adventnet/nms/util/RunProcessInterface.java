package com.adventnet.nms.util;

/**
 * A module that the server start runs: callMain with the module's arguments
 * from conf/modules.conf, shutDown when the server stops.
 */
public interface RunProcessInterface {
	public void callMain(String[] args);

	public boolean isInitialized();

	/**
	 * RunExeModule.shutDown checks its process first, so it also works when callMain failed.
	 */
	public void shutDown();
}
