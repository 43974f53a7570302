/*
 * Serves one exported remote object per JVM that reports the BE host and ports. Each value falls
 * back to a default when its setting is absent.
 */
package com.adventnet.nms.commonbe;

import com.adventnet.nms.util.CommonModuleAPI;
import com.adventnet.nms.util.NmsUtil;

import java.net.InetAddress;
import java.rmi.RemoteException;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

/**
 * The generic API of the BE server, one instance a JVM, registered and bound
 * as GenericBEAPI.
 */
public class GenericBEAPIImpl extends UnicastRemoteObject implements GenericBEAPI, CommonModuleAPI
{
	private static GenericBEAPIImpl instance;

	private GenericBEAPIImpl() throws RemoteException
	{
	}

	/**
	 * Lazily created under the class lock, so concurrent first calls still export only one object.
	 */
	public static synchronized GenericBEAPI getInstance() throws RemoteException
	{
		if(instance == null)
		{
			instance = new GenericBEAPIImpl();
		}
		return instance;
	}

	public BEServerContext getBEServerContext() throws RemoteException
	{
		String host;
		try
		{
			host = InetAddress.getLocalHost().getHostName();
		}
		catch(Exception e)
		{
			host = "localhost";
		}
		String bePort = NmsUtil.getParameter("BE_PORT");
		int registryPort = NmsUtil.getRegistryPort();
		// BE_PORT absent gives 2000, and a non-numeric value throws NumberFormatException. A
		// registry port of -1 gives 1099. For example, BE_PORT "3000" with -1 yields (host, 3000,
		// 1099).
		return new BEServerContext(host, bePort == null ? 2000 : Integer.parseInt(bePort), registryPort == -1 ? Registry.REGISTRY_PORT : registryPort);
	}
}
