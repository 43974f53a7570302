package com.adventnet.nms.commonbe;

import java.io.Serializable;

/**
 * The state of the BE server as the FE sees it.
 */
public class BEServerContext implements Serializable
{
}
