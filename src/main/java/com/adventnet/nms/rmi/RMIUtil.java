/*
 * Looks up the local registry and binds or rebinds a name. Failures are logged, never thrown.
 */
package com.adventnet.nms.rmi;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

/**
 * Binds the server's remote objects in the RMI registry at REGISTRY_PORT (1099 when absent).
 */
public class RMIUtil {
	public static void bindObjectInRegistry(Remote obj, String name, boolean rebind) {
		if (obj == null) {
			return;
		}
		try {
			int port = NmsUtil.getRegistryPort();
			Registry registry = LocateRegistry.getRegistry(port == -1 ? Registry.REGISTRY_PORT : port);
			if (rebind) {
				registry.rebind(name, obj);
			} else {
				// bind fails when the name is already taken; that failure is only logged, whereas
				// rebind replaces the existing entry.
				registry.bind(name, obj);
			}
			NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Bound in the RMI registry: ") + name, 3);
		} catch (Exception e) {
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Unable to bind in the RMI registry: ") + name, e);
		}
	}
}
