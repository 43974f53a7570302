package com.adventnet.nms.util;

/**
 * A custom class of the client that NmsClientUtil.invokeClass runs.
 */
public interface UserClassInterface {
	public String getResultString(String[] args) throws Exception;
}
