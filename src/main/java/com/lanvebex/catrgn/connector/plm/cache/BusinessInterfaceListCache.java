/*
 * Fetches all business interfaces through the matrix Context carried by the request and stores the
 * list in the Cache base class. Callers use getInterfaceList, which asks the single static
 * instance; the compute override loads the list from the database.
 */
package com.lanvebex.catrgn.connector.plm.cache;

import com.lanvebex.catrgn.pervasive.server.Cache;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;

import matrix.db.BusinessInterface;
import matrix.db.BusinessInterfaceList;
import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Retrieve the list of type interfaces of the environment and cache it.
 * 
 * <br>
 * 
 */
public class BusinessInterfaceListCache extends Cache<BusinessInterfaceList> {
	
	/**
	 * A single instance shared by all callers, so every request reads the same cached list.
	 */
	static BusinessInterfaceListCache INSTANCE = new BusinessInterfaceListCache();
	
	/**
	 * Get the business interface list.
	 * 
	 */
	public static BusinessInterfaceList getInterfaceList(RequestNfo ctx) throws CacheException {
	
		// No key is passed, and compute ignores its nameOfObjectInMxSide argument.
		return INSTANCE.get(ctx);
	}

	@Override
	protected BusinessInterfaceList compute(String nameOfObjectInMxSide, RequestNfo ctx) throws CacheException {
		
		BusinessInterfaceList ret;
		try {
			// The request must carry a Context property, because the matrix call needs that
			// session.
			ret = BusinessInterface.getBusinessInterfaces(ctx.getProperty(Context.class));
		} catch (MatrixException e) {
			// The message and cause of the MatrixException are kept in the wrapping
			// CacheException.
			throw new CacheException(e.toString(), e);
		}
		return ret;
	}

}
