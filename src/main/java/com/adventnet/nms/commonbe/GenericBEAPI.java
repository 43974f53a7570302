package com.adventnet.nms.commonbe;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The generic API of the BE server.
 */
public interface GenericBEAPI extends Remote
{
	/**
	 * RemoteException is declared because every method of a Remote interface must declare it.
	 */
	public BEServerContext getBEServerContext() throws RemoteException;
}
