/*
 * Records, for each relationship name that can serve as a fromrel or torel, which relationship
 * types point at it, and derives filtered "mid" sets from that. The mapping comes from one MQL
 * listing of all relationships with their fromrel and torel lists, dumped as TCL. A single static
 * cache, created when the class loads and added to the registered caches, holds the mappings
 * handed out by getMapping. compute parses each listed relationship into relFromRel and relToRel.
 * The two getters then build and memoize the mid sets on first request.
 */
package com.lanvebex.catrgn.connector.plm.cache;

import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.pervasive.parsing.tcl.TclArray;
import com.lanvebex.catrgn.pervasive.parsing.tcl.TclObject;
import com.lanvebex.catrgn.pervasive.parsing.tcl.TclParser;
import com.lanvebex.catrgn.pervasive.server.Cache;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import matrix.db.Context;

public class RelationshipMapping {
	/**
	 * The static initializer sets this before any call to getMapping, and all callers share this
	 * one instance.
	 */
	private static final RelationshipMappingCache CACHE;
	static {
		CACHE = getCache();
	}

	@SuppressWarnings("unchecked")
	private static RelationshipMappingCache getCache() {
		RelationshipMappingCache cache = new RelationshipMappingCache();
        ConnectorConfigurationItf.REGISTERED_CACHES.add(cache);
        return cache;
	}
	
	public static RelationshipMapping getMapping(RequestNfo callInfo) throws Cache.CacheException {
		return CACHE.get(callInfo);
	}

	static class RelationshipMappingCache extends Cache<RelationshipMapping> {
		@Override
		protected RelationshipMapping compute(final String id, final RequestNfo callInfo) throws CacheException {
			final String result;
			try {
				// The positional parameters expand to list every relationship ("*") and select
				// name, fromrel and torel, in that order, as TCL. The database Context comes from
				// the request properties.
				result = MqlUtil.mqlCommand(
						callInfo.getProperty(Context.class),
						"list rel $1 select $2 $3 $4 dump $5",
						"*", "name", "fromrel", "torel", "tcl");
			} catch (FrameworkException e) {
				// Wrapping the framework failure means callers of getMapping only have to handle
				// CacheException.
				throw new Cache.CacheException(e);
			}

			TclParser parser = new TclParser(result);
			RelationshipMapping mapping = new RelationshipMapping();
			try {
				// Each top-level TCL element describes one relationship. A read failure in the
				// parser is also turned into CacheException.
				parser.read_array_elements().forEach(object -> mapping.parseResult(object));
			} catch (IOException e) {
				throw new Cache.CacheException(e);
			}
			return mapping;
		}
	}

	/**
	 * The key is a relationship named as fromrel, and the value holds the relationships whose
	 * fromrel includes it. relToRel is the same for torel.
	 */
	Map<String, Set<String>> relFromRel = new HashMap<>();		// known relationships for each fromrel
	Map<String, Set<String>> relToRel = new HashMap<>();		// known relationships for each torel
	/**
	 * relFromMid and relToMid are memo tables filled lazily by the getters, never by parseResult.
	 */
	Map<String, Set<String>> relFromMid = new HashMap<>();		// known relationships for each fromrel that are not torels
	Map<String, Set<String>> relToMid = new HashMap<>();		// known relationships for each torel that are not fromrels

	private void pushData(String rel, TclObject entry, Map<String, Set<String>> target) {
		// Empty or non-string entries are skipped, so relationships with no fromrel or torel add
		// nothing.
		if (entry.size() > 0 && entry.isString()) {
			String value = entry.asString();
			// Get or create: the set is put back whether it was new or already present, so a rel
			// named twice for one key is stored once.
			Set<String> mid = target.get(value);
			if (mid == null)
				mid = new HashSet<>();
			mid.add(rel);
			target.put(value, mid);
		}
	}

	private void parseResult(TclObject object) {
		if (object.isArray()) {
			TclArray array = (TclArray)object;
			// The positions follow the select order: 0 is the name, 1 the fromrel list, 2 the
			// torel list.
			String rel = array.getString(0);
			array.getArray(1).forEach(entry -> pushData(rel, entry, relFromRel));
			array.getArray(2).forEach(entry -> pushData(rel, entry, relToRel));
		}
	}

	/**
	 * Keeps the relationships whose fromrel is rel, dropping any that rel itself names as a torel.
	 * Example: relFromRel["A"]={R1,R2} and relToRel["R1"]={A} give {R2}. The result is memoized in
	 * relFromMid.
	 */
	public Set<String> getFromMidRelationships(String rel) {
		Set<String> midRels = relFromMid.get(rel);
		if (midRels == null) {
			Set<String> relations = relFromRel.get(rel);
			// An unknown rel yields an immutable empty set, which is not memoized.
			if (relations == null) return Collections.emptySet();
			midRels = relations.stream().filter(name -> {
				Set<String> toRels = relToRel.get(name);
				return toRels == null || !toRels.contains(rel);
			}).collect(Collectors.toSet());
			relFromMid.put(rel, midRels);
		}
		return midRels;
	}

	/**
	 * This mirrors getFromMidRelationships: it keeps the relationships whose torel is rel,
	 * dropping those that rel names as a fromrel, and memoizes the result in relToMid.
	 */
	public Set<String> getToMidRelationships(String rel) {
		Set<String> midRels = relToMid.get(rel);
		if (midRels == null) {
			Set<String> relations = relToRel.get(rel);
			if (relations == null) return Collections.emptySet();
			midRels = relations.stream().filter(name -> {
				Set<String> fromstuff = relFromRel.get(name);
				return fromstuff == null || !fromstuff.contains(rel);
			}).collect(Collectors.toSet());
			relToMid.put(rel, midRels);
		}
		return midRels;
	}
}
