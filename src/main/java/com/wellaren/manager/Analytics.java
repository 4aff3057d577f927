/*
 * Keeps a per-screen tally of the ads shown.
 */
package com.wellaren.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the ads shown, per screen.
 */
public final class Analytics {
	public final Map<String, Integer> adCounts = new HashMap<String, Integer>();

	public synchronized void countAd(String screen) {
		Integer count = adCounts.get(screen);
		// The first call for a screen stores 1 and the second stores 2. Synchronized so concurrent
		// callers cannot lose a count.
		adCounts.put(screen, count == null ? 1 : count + 1);
	}
}
