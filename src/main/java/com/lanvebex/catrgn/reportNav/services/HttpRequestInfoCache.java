/*
 * Keeps a single-use snapshot of a servlet request's URL, client-side URL and existing session,
 * keyed by a string. Put first evicts entries older than LIFE_TIME and then stores the new one;
 * get removes the entry it returns, so each snapshot is handed out at most once.
 */
package com.lanvebex.catrgn.reportNav.services;

import com.lanvebex.catrgn.pervasive.server.HttpRequestInfo;
import com.matrixone.servlet.Framework;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jakarta.servlet.http.HttpServletRequest;

class HttpRequestInfoCache
{
	static class HttpRequestEntry {
		final long creationTime;
		final HttpRequestInfo info;

		HttpRequestEntry(HttpServletRequest request) {
			creationTime = System.currentTimeMillis();
			info = new HttpRequestInfo();
			info.requestUrl = request.getRequestURL().toString();
			try {
				// On IOException the stack trace is printed and clientSideUrl is left unassigned
				// here.
				info.clientSideUrl = Framework.getFullClientSideURL(request, null, "");
			} catch (IOException exception) {
				exception.printStackTrace();
			}
			// Passing false means no session is created, so this is null when the request has
			// none.
			info.httpSession = request.getSession(false);
		}
	}

	final Map<String, HttpRequestEntry> cache = new HashMap<>();

	/**
	 * The lifetime for cached records.
	 * Each call of {@link #put(String, HttpServletRequest)} triggers a cleaning of too old records.
	 */
	static final int LIFE_TIME = 7200000; // 2 hours

	synchronized HttpRequestInfo get(final String sessionData) {
		HttpRequestEntry entry = cache.remove(sessionData);
		return entry == null ? null : entry.info;
	}

	synchronized void put(final String sessionData, HttpServletRequest request)
	{
		garbageCollect();

		if (request != null) {
			cache.put(sessionData, new HttpRequestEntry(request));
		}
	}

	synchronized void garbageCollect() {
		Iterator<HttpRequestEntry> entries = cache.values().iterator();
		// For example, at 10,000,000 ms every entry created before 2,800,000 ms is removed.
		long maxCreationTime = System.currentTimeMillis() - LIFE_TIME;
		while(entries.hasNext())
			if(entries.next().creationTime < maxCreationTime)
				entries.remove();
	}
}
