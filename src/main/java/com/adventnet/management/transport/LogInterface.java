package com.adventnet.management.transport;

/**
 * Where a transport logs; the transports are given none.
 */
public interface LogInterface {
}
