/*
 * Loads every business type through the request's matrix Context and keeps the list in the Cache
 * base class. getBusinessTypeList reads it through the single static instance, and compute does
 * the database call.
 */
package com.lanvebex.catrgn.connector.plm.cache;

import com.lanvebex.catrgn.pervasive.server.Cache;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;

import matrix.db.BusinessType;
import matrix.db.BusinessTypeList;
import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Retrieve the list of business types and cache it.
 * 
 * <br>
 * 
 */
public class BusinessTypeListCache extends Cache<BusinessTypeList> {
	
	/**
	 * Shared by all callers; it is static but not final, and it is visible within the package.
	 */
	static BusinessTypeListCache INSTANCE = new BusinessTypeListCache();
	
	/**
	 * Get the business type list.
	 * 
	 */
	public static BusinessTypeList getBusinessTypeList(RequestNfo ctx) throws CacheException {
	
		return INSTANCE.get(ctx);
	}

	@Override
	protected BusinessTypeList compute(String nameOfObjectInMxSide, RequestNfo ctx) throws CacheException {
		
		BusinessTypeList ret;
		try {
			// Needs a Context set as a property on ctx.
			ret = BusinessType.getBusinessTypes(ctx.getProperty(Context.class));
		} catch (MatrixException e) {
			// Any MatrixException becomes a CacheException with the same text and cause.
			throw new CacheException(e.toString(), e);
		}
		return ret;
	}

}
