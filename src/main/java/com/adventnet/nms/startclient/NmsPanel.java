package com.adventnet.nms.startclient;

/**
 * A panel of the client's main window.
 */
public interface NmsPanel {
}
