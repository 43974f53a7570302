package com.adventnet.nms.util;

/**
 * The API of a server module, registered by name with NmsUtil.setAPI.
 */
public interface CommonModuleAPI {
}
