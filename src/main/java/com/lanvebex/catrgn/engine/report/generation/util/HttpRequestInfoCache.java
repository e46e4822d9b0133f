/*
 * Holds request details under an id until one get takes them, so each entry is handed over at most
 * once. Entries older than LIFE_TIME (7,200,000 ms) are purged only when put runs, and every
 * access to the map is synchronized on the instance.
 */
package com.lanvebex.catrgn.engine.report.generation.util;

import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.HttpRequestInfo;
import com.matrixone.servlet.Framework;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HttpRequestInfoCache {

	final static int LIFE_TIME = 2 * 60 * 60 * 1000; // two hours
	static class HttpRequestEntry {
		final long creationTime = System.currentTimeMillis();
		final HttpRequestInfo info = new HttpRequestInfo();

		HttpRequestEntry(HttpServletRequest request) {
			info.requestUrl = request.getRequestURL().toString();
			try {
				// A failure here is logged and leaves clientSideUrl unset, and the entry is still
				// cached.
				info.clientSideUrl = Framework.getFullClientSideURL(request, null, "");
			} catch (IOException|NullPointerException e) {
				Logger.warn("HttpRequestInfoCache: failed to retrieve full client side URL from request", e);
			}
			// Passing false creates no session, so httpSession is null when the request has none.
			info.httpSession = request.getSession(false);
		}
	}

	final Map<String, HttpRequestEntry> cache = new HashMap<>();

	public synchronized HttpRequestInfo get(String id) {
		// Removing the entry makes the lookup single use, and an unknown or already taken id
		// returns null.
		final HttpRequestEntry entry = cache.remove(id);
		return entry == null
				? null
				: entry.info;
	}

	synchronized void put(String id, HttpServletRequest request) {
		garbageCollect();
		// A null request only triggers the purge.
		if (request != null) {
			cache.put(id, new HttpRequestEntry(request));
		}
	}

	/**
	 * Synchronized like get and put, so every access to the HashMap holds the same lock.
	 */
	synchronized void garbageCollect() {
		final Iterator<HttpRequestEntry> iter = cache.values().iterator();
		final long cutOff = System.currentTimeMillis() - LIFE_TIME;
		while (iter.hasNext()) {
			final HttpRequestEntry entry = iter.next();
			if (entry.creationTime < cutOff) {
				iter.remove();
			}
		}
	}

}
