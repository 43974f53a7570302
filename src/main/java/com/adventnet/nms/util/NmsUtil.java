package com.adventnet.nms.util;

import com.adventnet.management.i18n.AdventNetResourceBundle;
import com.adventnet.nms.store.relational.RelationalAPI;

import java.io.BufferedReader;
import java.io.FileReader;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Server-side utility: the server parameters, the database, and the module
 * APIs of this JVM.
 */
public class NmsUtil {
	public static RelationalAPI relapi;

	public static String CRYPTO_CLASS;

	private static Properties parameters;

	private static final Hashtable apis = new Hashtable();

	public static String GetString(String key) {
		return AdventNetResourceBundle.getInstance().getString(key);
	}

	/** Reads conf/serverparameters.conf under the root: "NAME VALUE" a line, '#' comments. */
	public static synchronized void readParameters() {
		Properties props = new Properties();
		try (BufferedReader in = new BufferedReader(new FileReader(PureUtils.rootDir + "conf/serverparameters.conf"))) {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				// Splits at the first run of spaces or tabs, so "REGISTRY_PORT 1099" gives the
				// name and "1099". A name alone on its line maps to "".
				String[] pair = line.split("\\s+", 2);
				props.setProperty(pair[0], pair.length > 1 ? pair[1].trim() : "");
			}
		} catch (Exception e) {
			// Only logged. Whatever was read before the failure still becomes the parameters, so
			// getParameter does not try the file again.
			NmsLogMgr.MISCERR.fail(GetString("Unable to read the server parameters ") + e.getMessage(), null);
		}
		parameters = props;
	}

	public static synchronized String getParameter(String name) {
		// Reads the file lazily on the first lookup. Both methods lock the class, so two first
		// callers cannot read it twice at once.
		if (parameters == null) {
			readParameters();
		}
		return parameters.getProperty(name);
	}

	/** REGISTRY_PORT, or -1 when it is not set. */
	public static int getRegistryPort() {
		String port = getParameter("REGISTRY_PORT");
		// A value that is not a number throws NumberFormatException.
		return port == null ? -1 : Integer.parseInt(port);
	}

	/** WEBSERVER_PROTOCOL: http (the default) or https. */
	public static String getProtocolName() {
		String protocol = getParameter("WEBSERVER_PROTOCOL");
		return protocol == null ? "http" : protocol;
	}

	/** Registers the API of a module under its name; a null API (its start failed) removes the name. */
	public static void setAPI(String name, CommonModuleAPI api) {
		// Hashtable takes no null values, so a null API removes the name instead of being stored.
		if (api == null) {
			apis.remove(name);
		} else {
			apis.put(name, api);
		}
	}

	public static Object getAPI(String name) {
		return apis.get(name);
	}

	public static Object lookupObjectInRegistry(String host, int port, String name) throws RemoteException, NotBoundException {
		return LocateRegistry.getRegistry(host, port).lookup(name);
	}

	/** An instance of the CRYPTO_CLASS, or null when none is set. */
	public static Object getCryptoGraphAPI() {
		if (CRYPTO_CLASS == null) {
			return null;
		}
		try {
			// Makes a new instance on every call, which needs a public no-argument constructor.
			return Class.forName(CRYPTO_CLASS).newInstance();
		} catch (Exception e) {
			NmsLogMgr.MISCERR.fail(GetString("Unable to load the crypto class ") + CRYPTO_CLASS, e);
			return null;
		}
	}

	public static void unbindObjectFromRegistry(String name) throws Exception {
		int port = getRegistryPort();
		// With REGISTRY_PORT unset, this uses the standard RMI registry port, 1099, on the local
		// host.
		LocateRegistry.getRegistry(port == -1 ? Registry.REGISTRY_PORT : port).unbind(name);
	}

	public static boolean isFreshStart() {
		// False while no database API has been set.
		return relapi != null && relapi.isFreshStart();
	}
}
