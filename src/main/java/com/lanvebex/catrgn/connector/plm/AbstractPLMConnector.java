package com.lanvebex.catrgn.connector.plm;

import com.lanvebex.catrgn.connector.interfaces.CacheKey;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.interfaces.InputDataValue;
import com.lanvebex.catrgn.connector.interfaces.UniObject;
import com.lanvebex.catrgn.connector.plm.services.EnoviaObject;
import com.lanvebex.catrgn.connector.plm.services.PLMConnectorServices;
import com.lanvebex.catrgn.connector.plm.services.UniObjectFactory;
import com.lanvebex.catrgn.connector.plm.services.UnknownProxy;
import com.lanvebex.catrgn.pervasive.log.Information;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.pervasive.util.StringUtil;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.services.util.misc.MatrixHistoryUtil;
import com.lanvebex.catrgn.services.util.nls.I18nServerContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.QueryIterator;
import matrix.db.QueryParams;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Base class for most 3DEXPERIENCE connectors. It provides common functionalities.
 */
public abstract class AbstractPLMConnector implements IRGNConnector, Information {
	
	/**
	 * The prefix defining the qualification inside connectors.
	 */
	public static final String QUALIFICATION_PREFIX = "PLM";
	
	/**
	 * The RequestNfo of the current report
	 */
	protected RequestNfo reqInfo;
	
	/**
	 * The context of the current report.
	 */
	protected Context context;
	
	/**
	 * The connector properties
	 */
	protected Map<String, String> properties = Collections.emptyMap();

	/**
	 * Stores the request first, then resolves its context; a null context fails initialization
	 * here so later queries never run against a missing context.
	 */
	@Override
	public void initialize(RequestNfo nfo) throws ConnectorException {
        reqInfo = nfo;
        context = PLMConnectorServices.getContext(reqInfo);
        if( context == null ) {
        	throw new ConnectorException(getClass().getSimpleName() + ": Context is null");
        }
	}
	
	/**
	 * Obtain the i18n context associated to the current request
	 * @return the i18n context
	 */
	protected I18nServerContext getI18nCtx() {
		return I18nServerContext.getInstance(reqInfo);
	}

	@Override
	public UniObject getProxyOfObject(Object obj) throws ConnectorException {
        // Anything other than a map (including null) yields an unknown proxy instead of an error.
        if (!(obj instanceof Map)) {
            return new UnknownProxy();
        }
        
        Map<?,?> mapValue = ((Map<?,?>) obj);
        // The map values are cast to String, so a non-string value under these keys throws
        // ClassCastException.
        String id = (String) mapValue.get("id");
        String name = (String) mapValue.get("name");
        String typeName = (String) mapValue.get("typeName");
        String configId = (String) mapValue.get("configID");
        // A missing configID becomes an empty array, never an array holding null.
        String[] configIds = configId == null ? new String[0] : new String[] { configId }; 
        return UniObjectFactory.makeEnoviaObject(reqInfo, typeName, id, name, this, configIds);
	}
	
    @Override
    public UniObject getProxyOfObject(InputDataValue inputData) throws ConnectorException {
        // The input value serves as both id and name of the proxy.
        String id = inputData.getValue();
        return UniObjectFactory.makeEnoviaObject(reqInfo, inputData.getType(), id, id, this, inputData.getConfigIds());
    }

	/**
	 * Allow to set connector specific property. The data can be read later with
	 * {@link #getProperty(String)}
	 * 
	 * @param name  data (property) name
	 * @param value data (property) value
	 */
	public void setProperty(String name, String value) {
		// The shared empty map is immutable, so a real map is created on the first write; until
		// then no allocation happens.
		if( properties.isEmpty()) {
			properties = new HashMap<>();
		}
		properties.put(name, value);
	}
	
	/**
	 * Retrieve a property value from connector properties (set by {@link #setProperty(String, String)}).
	 * @param name the property name
	 * @return the value for the given property
	 */
	public String getProperty(String name) {
		return properties.get(name);
	}
	
    public long buildTimestampOfObjects(RequestNfo req, Set<String> ids) {
    	long result = 0;
    	// Only ids that are 32 hex digits or four dot-separated numbers reach the query; null,
    	// empty and other ids are dropped silently.
    	Set<String> reallyIds = ids.stream().filter(s -> s!=null && !s.isEmpty() && s.matches("(?:[0-9A-Fa-f]{32}|\\d+\\.\\d+\\.\\d+\\.\\d+)")).collect(Collectors.toSet());
        StringList selectList = new StringList();
    	selectList.add("physicalid");
    	selectList.add("history");
    	selectList.add("history.time");
        try(
        	QueryIterator iterObj = QueryParams.getParams().setIds(StringList.create(reallyIds)).setSelectStatements(selectList).exec(context);
        ) {
        	for(Object objTmp : iterObj) {
        		BusinessObjectWithSelect bws = (BusinessObjectWithSelect) objTmp;
        		// The result is a sum of CRC32 values of each object's last modification time, so
        		// it changes when any object changes; the order of objects does not matter. Two
        		// objects give, for example, 100 + 250 = 350.
        		result += StringUtil.strCRC32(MatrixHistoryUtil.getLastModificationTime(bws));
        	}
        } catch (RuntimeException | MatrixException exception) {
        	Logger.error("Computing timestamp, some ids do not exist {}", reallyIds.stream().collect(Collectors.joining(",")), exception);
        }
        return result;
    }
	
	/**
	 * Check the current context
	 * 
	 * @param req
	 * @throws ConnectorException if context is null
	 */
    protected void checkContext(RequestNfo req) throws ConnectorException {
        if ( PLMConnectorServices.getContext(req) == null) {
            throw new ConnectorException("Context is Null");
        }
    }
    
    @Deprecated
    protected Map<CacheKey, Object> invokeResultsMap = new HashMap<>();
    
    @Deprecated
    protected CacheKey getCacheKey(UniObject object, Method method, Object[] params) {
    	return new CacheKey(object, method, params);
    }
    
    @Deprecated
    protected Object getCachedResult(CacheKey key) {
    	return invokeResultsMap.get(key);
    }
    
    @Deprecated
    protected void saveResultInCache(CacheKey key, Object result) {
    	invokeResultsMap.put(key, result);
    }

	@Override
	public Object invoke(UniObject object, Method method, Object ... parameters) throws ConnectorException {
		// A cached result is returned without calling doInvoke again; null results are never
		// treated as cached, so they are recomputed on every call.
		CacheKey cacheKey = getCacheKey(object, method, parameters);
		Object result = getCachedResult(cacheKey);
		if (result != null) {
			return result;
		}

		try {
			// Non-EnoviaObject inputs are wrapped with an empty name and no config ids before
			// dispatch.
			result = doInvoke(object instanceof EnoviaObject eo ? eo : makeEnoviaObject(object), method, parameters);
			saveResultInCache(cacheKey, result);
		} catch (Exception e) {
			// Details are logged at debug level before the exception is rethrown unchanged.
			printObjectInfo(object, method, e);
			throw e;
		}

		return result;
	}
	
	/**
	 * The method to override to implement the {@link #invoke(UniObject, Method, Object...)}.
	 * @param object the current EnoviaObject concerned by the method
	 * @param method the method
	 * @param parameters the parameter values
	 * @return the result of the method
	 * @throws ConnectorException 
	 */
	protected Object doInvoke(EnoviaObject object, Method method, Object ... parameters) throws ConnectorException {
		// The default only logs and returns null, so subclasses that do not override this get null
		// for every call.
		Logger.error("Connector '{}' does not implement 'invoke' or does not override 'doInvoke' of " + AbstractPLMConnector.class.getSimpleName(), getClass().getName());
		return null;
	}
	
	private void printObjectInfo(UniObject object, Method method, Exception exc) {
		StringBuilder builder = new StringBuilder();
		builder.append("============================================");
		// MatrixException is printed with toString, which includes its class; other exceptions
		// show only their message.
		builder.append("\n== Unexpected exception: " + (exc instanceof MatrixException ? exc.toString() : exc.getMessage()));
		builder.append("\n== Method called: " + method.getName());
		builder.append("\n== On Object :");
		if (object instanceof EnoviaObject) {
			builder.append("\n==\t\t\t- name: " + ((EnoviaObject)object).getName());
		}
		builder.append("\n==\t\t\t- id: " + object.getId());
		builder.append("\n==\t\t\t- type: " + object.getType().getName());
		builder.append("\n============================================");
		Logger.debug(builder.toString());
	}

	private EnoviaObject makeEnoviaObject(UniObject object) throws ConnectorException {
		return UniObjectFactory.makeEnoviaObject(reqInfo, object.getType(), object.getId(), "", object.getConnector(), new String[0]);
	}

	/**
	 * Get RepReferences of current object
	 * @param object
	 * @param method
	 * @param parameters
	 * @return list of repReferences
	 */
	protected List<EnoviaObject> getRepReferences(EnoviaObject object, Method method, Object... parameters) {
		// The empty list is returned when the lookup throws; callers get an immutable list in that
		// case.
		List<EnoviaObject> repReferences = Collections.emptyList();
		
		try {
			repReferences = object.getRepInstances(context, method.getType());
		} catch (Exception e) {
			Logger.error("getRepReferences", e);
		}
		
		return repReferences;
	}
}
