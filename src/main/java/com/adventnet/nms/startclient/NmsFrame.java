package com.adventnet.nms.startclient;

/**
 * A frame of the client that a menu item opens, such as the password
 * configurator.
 */
public interface NmsFrame {
}
