/*
 * Starts the server from main in a fixed order. It turns the arguments into properties, reads the
 * server parameters and opens the database, and stops the start if the database fails. It then
 * adds a shutdown hook, starts the modules of conf/modules.conf, starts the BE server socket
 * thread and binds GenericBEAPI. After that it links the FE to the BE, starts the FE transport
 * servers on proto and probes the web tier when a port is set. The modules list is shared with the
 * hook so that the hook can stop them.
 */
package com.adventnet.nms.startnms;

import com.adventnet.management.log.SystemUtil;
import com.adventnet.nms.commonbe.GenericBEAPI;
import com.adventnet.nms.commonbe.GenericBEAPIImpl;
import com.adventnet.nms.rmi.RMIUtil;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.CheckWebServerConnection;
import com.adventnet.nms.util.CommonModuleAPI;
import com.adventnet.nms.util.CommonUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtilsBE;
import com.adventnet.nms.util.PureServerUtilsFE;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.RunProcessInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.Vector;

/**
 * The start of the server: the server parameters, the database, the modules
 * of conf/modules.conf, the BE server socket and GenericBEAPI, the FE to BE
 * link, the FE transport servers and the check of the web tier.
 */
public class NmsMainFE {
	/** The transport of the FE servers: CLIENT_SERVER, TCP when absent or after a fallback. */
	public static String proto = "TCP";

	/** False when the start is given SINGLE_JVM false: the FE then links to the BE over TCP. */
	public static boolean singleJVM = true;

	private static final Properties commandLineProps = new Properties();

	/**
	 * Modules whose callMain returned normally, in start order; a module that threw is not kept
	 * and so is never shut down.
	 */
	private static final Vector modules = new Vector();

	/** The NAME VALUE pairs the start was given. */
	public static Properties getCommandLineProps() {
		return commandLineProps;
	}

	public static void main(String[] args) {
		// Arguments are read as NAME VALUE pairs; with an odd count the last one is ignored, e.g.
		// five arguments give two properties.
		for (int i = 0; i + 1 < args.length; i += 2) {
			commandLineProps.setProperty(args[i], args[i + 1]);
		}
		// No value, or any value other than false in any case, keeps the link inside one JVM.
		singleJVM = !"false".equalsIgnoreCase(commandLineProps.getProperty("SINGLE_JVM"));
		PrintMessage.startBusyCursor(NmsUtil.GetString("Starting the server"));
		NmsUtil.readParameters();
		NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Server parameters read"), 1);
		if (NmsUtil.getParameter("CLIENT_SERVER") != null) {
			proto = NmsUtil.getParameter("CLIENT_SERVER");
		}

		try {
			Properties dbParams = new Properties();
			InputStream in = CommonUtil.openFile(new File(PureUtils.rootDir + "conf/database_params.conf"));
			try {
				dbParams.load(in);
			} finally {
				in.close();
			}
			NmsUtil.relapi = new RelationalAPI(dbParams);
		} catch (Exception e) {
			// Stopped before returning so that the dots end and the console line is closed.
			PrintMessage.stopBusyCursor();
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Unable to open the database, the server is not started"), e);
			return;
		}
		if (NmsUtil.isFreshStart()) {
			NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Database tables created"), 1);
		} else {
			NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Database tables found"), 1);
		}

		// Added before the modules start, so the modules are shut down at JVM exit even when a
		// later step of the start fails.
		Runtime.getRuntime().addShutdownHook(new Thread("NmsShutDown") {
			public void run() {
				shutDownModules();
			}
		});
		runModules();

		String bePortParam = NmsUtil.getParameter("BE_PORT");
		// BE_PORT defaults to 2000; a non-numeric value throws NumberFormatException out of main
		// before the BE socket is made.
		int bePort = bePortParam == null ? 2000 : Integer.parseInt(bePortParam);
		try {
			PureServerUtilsBE.serverSocketBE = new MainSocketServerBE(bePort);
			Thread beThread = new Thread(PureServerUtilsBE.serverSocketBE);
			beThread.setName("MainSocketServerBE");
			beThread.start();
		} catch (Exception e) {
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Unable to start the BE server socket on port ") + bePort, e);
		}
		try {
			GenericBEAPI genericBEAPI = GenericBEAPIImpl.getInstance();
			NmsUtil.setAPI("GenericBEAPI", (CommonModuleAPI) genericBEAPI);
			RMIUtil.bindObjectInRegistry(genericBEAPI, "GenericBEAPI", true);
		} catch (Exception e) {
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Unable to bind GenericBEAPI"), e);
		}

		// Set before the link is made, so the FE side uses the same port the BE socket was opened
		// on.
		PureServerUtilsFE.be_port = bePort;
		// -1 means no registry port is known, so the FE's value is left as it was.
		if (NmsUtil.getRegistryPort() != -1) {
			PureServerUtilsFE.be_registry_port = NmsUtil.getRegistryPort();
		}
		// If the BE socket could not be opened, serverSocketBE stays null and no link is made, but
		// the transport servers are still started.
		if (PureServerUtilsBE.serverSocketBE == null) {
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("No BE server socket, the FE is not linked to the BE"), null);
		} else if (singleJVM) {
			PureServerUtilsFE.initializeClientSocketFE(true);
		} else {
			PureServerUtilsFE.initializeClientSocketFE();
		}
		PureServerUtilsFE.initializeServerSocketFE(proto);
		NmsLogMgr.MISCUSER.log(NmsUtil.GetString("FE transport servers started on ") + proto, 1);
		PrintMessage.stopBusyCursor();

		String webPort = NmsUtil.getParameter("WEBSERVER_PORT");
		if (webPort != null) {
			try {
				// A failed probe is only logged; the start still prints that the server started.
				new CheckWebServerConnection().checkWebServerConnection("localhost", webPort);
				NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Web server is running on port ") + webPort, 1);
			} catch (Exception e) {
				NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Web server is not reachable on port ") + webPort + " : " + e.getMessage(), null);
			}
		}
		SystemUtil.cout.println(NmsUtil.GetString("Server started"));
	}

	private static void runModules() {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(CommonUtil.openFile(new File(PureUtils.rootDir + "conf/modules.conf"))));
			try {
				String line;
				while ((line = in.readLine()) != null) {
					line = line.trim();
					// Blank lines and lines starting with # are skipped; any other line is a class
					// name and its arguments, e.g. "a.B x y" starts a.B with [x, y].
					if (line.length() == 0 || line.startsWith("#")) {
						continue;
					}
					String[] words = line.split("\\s+");
					String[] moduleArgs = new String[words.length - 1];
					System.arraycopy(words, 1, moduleArgs, 0, moduleArgs.length);
					try {
						// The class needs a public no-argument constructor and must implement
						// RunProcessInterface; any failure is logged and the next line is still
						// read.
						RunProcessInterface module = (RunProcessInterface) Class.forName(words[0]).newInstance();
						module.callMain(moduleArgs);
						modules.addElement(module);
						NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Module started: ") + words[0], 1);
					} catch (Exception e) {
						NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Unable to start the module ") + words[0], e);
					}
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Unable to read conf/modules.conf"), e);
		}
	}

	private static void shutDownModules() {
		// Modules are stopped in the reverse of their start order.
		for (int i = modules.size() - 1; i >= 0; i--) {
			((RunProcessInterface) modules.elementAt(i)).shutDown();
		}
	}
}
