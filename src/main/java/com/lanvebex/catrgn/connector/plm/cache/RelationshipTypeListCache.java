/*
 * Loads all relationship types through the matrix Context held by the request and keeps the list
 * in the Cache base class. Callers go through getRelationshipTypeList on the single static
 * instance, and compute performs the database read.
 */
package com.lanvebex.catrgn.connector.plm.cache;

import com.lanvebex.catrgn.pervasive.server.Cache;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;

import matrix.db.Context;
import matrix.db.RelationshipType;
import matrix.db.RelationshipTypeList;
import matrix.util.MatrixException;

/**
 * Retrieve the list of relationship types and cache it.
 * 
 * <br>
 * 
 */
public class RelationshipTypeListCache extends Cache<RelationshipTypeList> {
	
	/**
	 * One instance for the whole class, so every request shares the cached list.
	 */
	static RelationshipTypeListCache INSTANCE = new RelationshipTypeListCache();
	
	/**
	 * Get the relationship type list.
	 * 
	 */
	public static RelationshipTypeList getRelationshipTypeList(RequestNfo ctx) throws CacheException {
	
		// The call passes no key; compute does not use nameOfObjectInMxSide.
		return INSTANCE.get(ctx);
	}

	@Override
	protected RelationshipTypeList compute(String nameOfObjectInMxSide, RequestNfo ctx) throws CacheException {
		
		RelationshipTypeList ret;
		try {
			// Reads the Context stored on the request; the matrix API call runs with that session.
			ret = RelationshipType.getRelationshipTypes(ctx.getProperty(Context.class));
		} catch (MatrixException e) {
			// Wraps the MatrixException so callers only need to handle CacheException.
			throw new CacheException(e.toString(), e);
		}
		return ret;
	}

}
