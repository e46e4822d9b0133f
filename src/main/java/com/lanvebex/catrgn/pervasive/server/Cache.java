/*
 * Memoizes one computed value per tenant. basicGet finds or creates an entry under the cache's
 * lock, then runs the subclass's compute under the entry's lock, so one thread computes while
 * others for the same tenant wait. Failures are stored and rethrown, and a failed entry is
 * replaced on the next lookup. Entries unused for the time to live are purged only when an entry
 * is created.
 */
package com.lanvebex.catrgn.pervasive.server;

import com.lanvebex.catrgn.pervasive.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

public abstract class Cache<T> {
	public static class CacheException extends Exception {
		private static final long serialVersionUID = 7036522244088754751L;

		public CacheException(Throwable e) {
			super(e);
		}

		public CacheException(String message, Throwable e) {
			super(message, e);
		}
	}

	/**
	 * timeStamp records the last lookup, not when the value was computed.
	 */
	private static class CachedItem<T> {
		T object = null;
		long timeStamp;
		CacheException exception = null;
	}

	public static final char KEY_SEP = '#';

	private static String buildKey(RequestNfo requestNfo) {
		return requestNfo.getTenant();
	}

	private static final String CACHE_TIME_TO_LIVE_MILLIS = "CacheTimeToLiveMillis"; // default value is 7 days

	private Map<String, CachedItem<T>> map = new HashMap<String, CachedItem<T>>();

	protected Properties rgnProperties = new Properties();

	protected abstract T compute(String key, RequestNfo requestNfo) throws CacheException;

	public final T get(RequestNfo requestNfo) throws CacheException {
		return basicGet(buildKey(requestNfo), requestNfo);
	}

	/**
	 * Drops each entry whose key ends with the tenant string, which includes that tenant's own
	 * entry.
	 */
	public final void clear(RequestNfo requestNfo) {
		synchronized (this) {
			for (Iterator<Entry<String, CachedItem<T>>> iterator = map.entrySet().iterator(); iterator.hasNext();) {
				Entry<String, CachedItem<T>> entry = iterator.next();
				String key = entry.getKey();
				if (key.endsWith(requestNfo.getTenant())) {
					iterator.remove();
				}
			}
		}
	}

	private T basicGet(String key, RequestNfo requestNfo) throws CacheException {
		CachedItem<T> cachedItem;
		synchronized (this) {
			cachedItem = map.get(key);
			if (cachedItem == null || cachedItem.exception != null) {
				garbageCollect();
				cachedItem = new CachedItem<>();
				// With RGN_NO_CACHE set to 1 the new item is never stored, so every call computes
				// again.
				if ("1".equals(System.getenv("RGN_NO_CACHE"))) { // caching can be disabled through the environment
					Logger.info("!!!!!!!!! RGN Cache disabled !!!!!!!!");
				} else {
					map.put(key, cachedItem);
				}
			}
			// Refreshed on every hit, so the time to live counts from the last use.
			cachedItem.timeStamp = System.currentTimeMillis();
		}
		// Computing outside the cache lock keeps one slow tenant from blocking others; a null
		// result is not remembered and leads to another compute.
		synchronized (cachedItem) {
			if (cachedItem.object == null) {
				try {
					cachedItem.object = compute(key, requestNfo);
				} catch (Throwable e) {
					cachedItem.exception = new CacheException(e);
				}
			}
		}
		if (cachedItem.exception != null) {
			throw cachedItem.exception;
		}
		return cachedItem.object;
	}

	/**
	 * Runs under the caller's cache lock. Properties load only while empty; the default time to
	 * live is 7 days, 604800000 ms.
	 */
	private void garbageCollect() {
		if (rgnProperties.isEmpty()) {
			try (InputStream in = Cache.class.getResourceAsStream("/emxRGN.properties")) {
				if (in != null) {
					rgnProperties.load(in);
				}
			} catch (IOException e) {
				Logger.error(e.getMessage(), e);
			}
			if (!rgnProperties.containsKey(CACHE_TIME_TO_LIVE_MILLIS)) {
				rgnProperties.setProperty(CACHE_TIME_TO_LIVE_MILLIS, String.valueOf(7L * 24 * 60 * 60 * 1000));
			}
		}
		long cacheTimeToLive = Long.parseLong(rgnProperties.getProperty(CACHE_TIME_TO_LIVE_MILLIS));
		long oldest = System.currentTimeMillis() - cacheTimeToLive;
		for (Iterator<Entry<String, CachedItem<T>>> iterator = map.entrySet().iterator(); iterator.hasNext();) {
			Entry<String, CachedItem<T>> entry = iterator.next();
			CachedItem<T> item = entry.getValue();
			long itemTimeStamp = item.timeStamp;
			if (itemTimeStamp < oldest) {
				iterator.remove();
			}
		}
	}
}
