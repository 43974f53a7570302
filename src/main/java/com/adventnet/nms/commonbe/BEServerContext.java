package com.adventnet.nms.commonbe;

import java.io.Serializable;

/**
 * The state of the BE server as the FE sees it: its host, the port of its
 * server socket and the port of its RMI registry.
 */
public class BEServerContext implements Serializable
{
	private final String host;

	private final int bePort;

	private final int registryPort;

	/**
	 * Serializable so that it can be returned over RMI. All fields are final, so it never changes
	 * once built.
	 */
	public BEServerContext(String host, int bePort, int registryPort)
	{
		this.host = host;
		this.bePort = bePort;
		this.registryPort = registryPort;
	}

	public String getHost()
	{
		return host;
	}

	public int getBEPort()
	{
		return bePort;
	}

	public int getRegistryPort()
	{
		return registryPort;
	}
}
