package com.adventnet.nms.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The client's task threads, each pool under a name.
 */
public class Scheduler {
	private final Hashtable schedulers = new Hashtable();

	/** A scheduler whose first pool, of the given number of threads, is registered under the name. */
	public Scheduler(String name, int threads) {
		// The number of threads must be positive, or Executors throws IllegalArgumentException.
		schedulers.put(name, Executors.newFixedThreadPool(threads));
	}

	/** Stops the pool of the name and forgets it. */
	public void deregisterThisScheduler(String name) {
		ExecutorService pool = (ExecutorService) schedulers.remove(name);
		if (pool != null) {
			// shutdownNow interrupts running tasks and drops queued ones.
			pool.shutdownNow();
		}
	}

	/** Stops every pool. */
	public void cleanUp() {
		// The names are copied first, because deregistering removes them from the table during the
		// walk.
		Enumeration names = new Vector(schedulers.keySet()).elements();
		while (names.hasMoreElements()) {
			deregisterThisScheduler((String) names.nextElement());
		}
	}
}
