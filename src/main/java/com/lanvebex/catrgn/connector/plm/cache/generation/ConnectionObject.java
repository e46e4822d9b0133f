package com.lanvebex.catrgn.connector.plm.cache.generation;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.plm.cache.services.DatabaseAccessException;
import com.lanvebex.catrgn.connector.plm.cache.services.MqlAccess;
import com.lanvebex.catrgn.connector.plm.services.EffectivityObject;

/**
 * A connection instance to include in a generation snapshot.
 * The constructors must be protected as to prevent direct construction of objects.
 */
public class ConnectionObject extends DbObject {
	/**
	 * from, to, fromrel and torel are filled by the database loader; the getters call
	 * ensureEssentials first so they are present before being read.
	 */
	protected BusinessObject from, to;
	protected ConnectionObject fromrel, torel;
	public EffectivityExpressions expressions = null;

	protected ConnectionObject(String id, GenerationCache cache) {
		super(id, cache);
	}

	/**
	 * This method is used internally by MQL Access and internal cache management. 
	 * @deprecated Use load APIs and getFrom instead
	 */
	@Deprecated
	public void setFrom(BusinessObject bo) {
		this.from = bo;
	}

	public BusinessObject getFrom()
	throws DatabaseAccessException {
		ensureEssentials();
		return from;
	}

	/**
	 * This method is used internally by MQL Access and internal cache management. 
	 * @deprecated Use load APIs and getTo instead
	 */	
	@Deprecated
	public void setTo(BusinessObject bo) {
		this.to = bo;
	}

	public BusinessObject getTo()
	throws DatabaseAccessException {
		ensureEssentials();
		return to;
	}
	
	/**
	 * Unlike setFrom and setTo, these setters are not deprecated, yet getFromRel and getToRel
	 * still load essentials before reading.
	 */
	public void setFromRel(ConnectionObject con) {
		this.fromrel = con;
	}

	public ConnectionObject getFromRel()
	throws DatabaseAccessException {
		ensureEssentials();
		return fromrel;
	}
	
	public void setToRel(ConnectionObject con) {
		this.torel = con;
	}
	
	public ConnectionObject getToRel()
	throws DatabaseAccessException {
		ensureEssentials();
		return torel;		
	}
	
	@Override
	public ConnectionObject load()
	throws DatabaseAccessException {
		// Same versioned reload as BusinessObject.load, but against the connection selector set.
		if (selectedVersion < getSelectors().version) {
			MqlAccess.INSTANCE.loadConnection(this, cache);
			selectedVersion = getSelectors().version;
		}
		return this;
	}

	@Override
	protected String getAdminType() {
		return "relationship";
	}

	@Override
	public GenerationCache.Selectors getSelectors() {
		return cache.connectionSelectors;
	}

	@Override
	protected String getAttributeValue(String attrname)
	throws DatabaseAccessException {
		return MqlAccess.INSTANCE.getAttributeValue(this, attrname, cache);
	}

	@Override
	protected String getBasicValue(String name)
	throws DatabaseAccessException {
		return MqlAccess.INSTANCE.getBasicValue(this, name, cache);
	}

	/**
	 * Gets the effectivity expressions of this connection for an effectivity object.
	 * @param eo Corresponding Effectivity Object
	 * @return corresponding EffectivityExpression
	 * @throws IRGNConnector.ConnectorException raised from configuration connector
	 * @throws DatabaseAccessException data read from PLM raised error	  
	 */
	public EffectivityExpressions getExpressions(EffectivityObject eo)
	throws IRGNConnector.ConnectorException, DatabaseAccessException {
		// Expressions are looked up through the shared cache per connection and effectivity object
		// rather than stored on the connection.
		return cache.getExpressions(this, eo);
	}
}
