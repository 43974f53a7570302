package com.adventnet.nms.failover;

/**
 * A client module told when the connection to the server has been
 * established again.
 */
public interface FailOverListener {
	public void connectionReEstablished(int type);
}
