package com.adventnet.nms.util;

import com.adventnet.nms.startnms.MainSocketServerBE;

/**
 * State of the BE side of the server.
 */
public class PureServerUtilsBE {
	/** The BE server socket that the FEs link to, on BE_PORT. */
	public static MainSocketServerBE serverSocketBE = null;
}
