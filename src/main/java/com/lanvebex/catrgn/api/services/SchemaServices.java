/*
 * Reports whether a business type or relationship type name exists in the schema by running an MQL
 * list command and treating any output as a match. Answers are memoized per name in two maps. The
 * maps belong to a SchemaServices instance taken from a Cache looked up with the request info, and
 * that Cache is registered with the connector configuration caches. A query that throws logs a
 * warning and yields false, which is stored like any other answer.
 */
package com.lanvebex.catrgn.api.services;

import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.Cache;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

public class SchemaServices {

	/**
	 * Separate maps keep business type names and relationship names from sharing answers.
	 */
	private Map<String, Boolean> busTypeExistsMap = new ConcurrentHashMap<>();
	private Map<String, Boolean> relTypeExistsMap = new ConcurrentHashMap<>();

	// Cache registered with the connector configuration caches
	private static Cache<SchemaServices> CACHE = new Cache<SchemaServices>() {
		@Override
		protected SchemaServices compute(String key, RequestNfo info) throws CacheException {
			// Each computed entry starts with empty maps; neither the key nor the request info is
			// used.
			return new SchemaServices();
		}
	};

	static {
		ConnectorConfigurationItf.REGISTERED_CACHES.add(CACHE);
	}

	private static boolean listTypeExistsNoCache(String listCommand, String typeName, RequestNfo nfo) {
		try {
			// Non-empty MQL output means the list command matched the name.
			return !MQLCommand.exec(nfo.getProperty(Context.class), listCommand, typeName).isEmpty();
		} catch (MatrixException e) {
			Logger.warn("Failed to query {} with {}", listCommand, typeName, e);
			return false;
		}
	}

	public static boolean busTypeExists(String busName, RequestNfo nfo) throws Cache.CacheException {
		// A ConcurrentHashMap is filled through computeIfAbsent, so concurrent requests sharing one
		// cached instance are safe.
		return CACHE.get(nfo).busTypeExistsMap.computeIfAbsent(busName, key -> {
			return listTypeExistsNoCache("list type $1", busName, nfo);
		});
	}

	public static boolean relTypeExists(String relName, RequestNfo nfo) throws Cache.CacheException {
		// Same as busTypeExists, but uses the list rel command and its own map.
		return CACHE.get(nfo).relTypeExistsMap.computeIfAbsent(relName, key -> {
			return listTypeExistsNoCache("list rel $1", relName, nfo);
		});
	}

}
