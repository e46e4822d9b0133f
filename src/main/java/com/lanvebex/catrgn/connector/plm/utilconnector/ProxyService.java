/*
 * Registers four lookup methods on a service type and implements them. getObject finds an object
 * by type, name and revision, and getObjectById by physical id. getConnection finds a connection
 * by relationship name and two end objects, and getConnectionById by id. Each implementation
 * checks its argument count and converts its arguments with String.valueOf. It then calls the
 * matching getProxyObject or getProxyConnection of the connector context, passing the
 * configuration filter ids of the proxy the call was made on. Connector failures are logged and
 * return null instead of raising an error.
 */
package com.lanvebex.catrgn.connector.plm.utilconnector;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.interfaces.UniObject;
import com.lanvebex.catrgn.connector.plm.PLMUtilConnector;
import com.lanvebex.catrgn.connector.plm.context.ConnectorContext;
import com.lanvebex.catrgn.connector.plm.services.EnoviaObject;
import com.lanvebex.catrgn.connector.plm.services.UniObjectFactory;
import com.lanvebex.catrgn.connector.utils.DataModelFactory;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.i18n.NlsString;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.MethodParameter;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.catrgn.report.datamodel.Util;

/**
 * Provides methods to retrieve objects and connections from their type, name and revision or from their id
 */
public final class ProxyService {

	private static final NlsString GET_OBJECT_METH_I18N = new I18nString("Method.GetObject");
	private static final NlsString GET_OBJECT_METH_HELP_I18N = new I18nString("Method.GetObject.Help");
	
	private static final NlsString GET_OBJECT_BY_ID_METH_I18N = new I18nString("Method.GetObjectById");
	private static final NlsString GET_OBJECT_BY_ID_METH_HELP_I18N = new I18nString("Method.GetObjectById.Help");
	
	private static final NlsString GET_CONNECTION_METH_I18N = new I18nString("Method.GetConnection");
	private static final NlsString GET_CONNECTION_METH_HELP_I18N = new I18nString("Method.GetConnection.Help");
	
	private static final NlsString GET_CONNECTION_BY_ID_METH_I18N = new I18nString("Method.GetConnectionById");
	private static final NlsString GET_CONNECTION_BY_ID_METH_HELP_I18N = new I18nString("Method.GetConnectionById.Help");
	
	private static final NlsString RELATIONSHIP_NAME_I18N = new I18nString("Method.Parameter.RelationshipName");
	private static final NlsString FROM_I18N = new I18nString("Method.Parameter.From");
	private static final NlsString TO_I18N = new I18nString("Method.Parameter.To");
	

	/**
	 * These string parameter definitions are static and shared; PHYSICALID serves both id lookups.
	 */
	private static final MethodParameter TYPE = DataModelFactory.newMethodParameter(null, "type", I18nUtil.STR_TYPE,
			Util.STANDARD_STRING, 0);
	private static final MethodParameter NAME = DataModelFactory.newMethodParameter(null, "name", I18nUtil.STR_NAME,
			Util.STANDARD_STRING, 0);
	private static final MethodParameter REVISION = DataModelFactory.newMethodParameter(null, "revision", I18nUtil.STR_REVISION,
			Util.STANDARD_STRING, 0);
	private static final MethodParameter PHYSICALID = DataModelFactory.newMethodParameter(null, "physicalid", I18nUtil.STR_PHYSICAL_ID,
			Util.STANDARD_STRING, 0);
	private static final MethodParameter RELATIONSHIP_NAME = DataModelFactory.newMethodParameter(null, "relationshipName",
			ProxyService.RELATIONSHIP_NAME_I18N, Util.STANDARD_STRING, 0);

	public static  final void registerMethods(ConnectorContext ctx, Type serviceType,PLMUtilConnector connector) throws IRGNConnector.ConnectorException {

		Type genericType = ctx.getConfig().getTypeNamed("PLM.PlmConnectorBusinessType");
		Type genericRelationshipType = ctx.getConfig().getTypeNamed("PLM.PlmConnectorRelationship");
		// from and to are built on every registration because their type comes from the
		// configuration. They pass 1 where the string parameters pass 0.
		MethodParameter from = DataModelFactory.newMethodParameter(null, "from", FROM_I18N, genericType,
				1);
		MethodParameter to = DataModelFactory.newMethodParameter(null, "to", TO_I18N, genericType,
				1);



		// Every method here is registered with call type 1, unlike the 2 used by getFiles and
		// queryPaths.
		connector.registerMethod(serviceType, "getObject", GET_OBJECT_METH_I18N, GET_OBJECT_METH_HELP_I18N, I18nUtil.STR_NAVIGATION_CATEGORY,
				1, genericType, ProxyService::getObject, 
				TYPE, NAME,	REVISION);
		
		
		connector.registerMethod(serviceType, "getObjectById", GET_OBJECT_BY_ID_METH_I18N, GET_OBJECT_BY_ID_METH_HELP_I18N, I18nUtil.STR_NAVIGATION_CATEGORY,
				1, genericType, ProxyService::getObjectById, 
				PHYSICALID);
		
		connector.registerMethod(serviceType, "getConnection", GET_CONNECTION_METH_I18N, GET_CONNECTION_METH_HELP_I18N, I18nUtil.STR_NAVIGATION_CATEGORY,
				1, genericRelationshipType, ProxyService::getConnection, 
				
				RELATIONSHIP_NAME,from,to);
		
		connector.registerMethod(serviceType, "getConnectionById", GET_CONNECTION_BY_ID_METH_I18N, GET_CONNECTION_BY_ID_METH_HELP_I18N, I18nUtil.STR_NAVIGATION_CATEGORY,
				1, genericRelationshipType, ProxyService::getConnectionById, 
				
				PHYSICALID);

		
	}

	static Object getObject(ConnectorContext ctx, UniObject object,	IRGNConnector connector, Method methodToInvoke,	Object... parameters) throws UniObject.InvocationException {
		// Requires exactly three arguments, in the order type, name, revision; a null argument
		// becomes the text "null".
		if (parameters.length != 3) {
			throw new UniObject.InvocationException("ProxyService getObject must have 3 parameters: Type, Name, Revision");
		}
		
		String type = String.valueOf(parameters[0]);
		String name = String.valueOf(parameters[1]);
		String revision = String.valueOf(parameters[2]);
		
		try {
			// The configuration filter ids come from the UniObject the method was invoked on, not
			// from the arguments.
			return ctx.getProxyObject(type, name, revision, UniObjectFactory.getConfigurationFilterIds(object));
		} catch (IRGNConnector.ConnectorException e) {
		    // Unlike the other lookups, this logs e.toString(), so the log line also names the
		    // exception class.
		    Logger.error(e.toString(), e);
		    return null;
		}

	}

	static Object getObjectById(ConnectorContext ctx, UniObject object,	IRGNConnector connector, Method methodToInvoke,	Object... parameters) throws UniObject.InvocationException {
		// Exactly one argument, the object id.
		if (parameters.length != 1) {
			throw new UniObject.InvocationException("ProxyService getObjectById must have 1 parameter: objectId");
		}
		
		String objectId = String.valueOf(parameters[0]);
		
		
		try {
			// On a connector failure the error is logged and null is returned.
			return ctx.getProxyObject(objectId, UniObjectFactory.getConfigurationFilterIds(object));
		} catch (IRGNConnector.ConnectorException e) {
		    Logger.error(e.getMessage(), e);
		    return null;
		}

	}

	static Object getConnection(ConnectorContext ctx, UniObject object,	IRGNConnector connector, Method methodToInvoke,	Object... parameters) throws UniObject.InvocationException {
		
		// Requires exactly three arguments: relationship name, from object, to object.
		if (parameters.length != 3) {
			throw new UniObject.InvocationException("ProxyService getConnection must have 3 parameters: typeName, fromObject, toObject");
		}
		
		String typeName = String.valueOf(parameters[0]);
		// Only the asterisk is rejected, as in queryPaths.
		if (typeName.contains("*")) {
			throw new UniObject.InvocationException(
					"ProxyService getConnection type parameter must not contain any wildcards");
		}
		
		// Both ends must be EnoviaObject instances, because only their physical ids are sent. A
		// null end fails instanceof and gets this exception rather than a NullPointerException.
		if (!(parameters[1] instanceof EnoviaObject && parameters[2] instanceof EnoviaObject)) {
			throw new UniObject.InvocationException(
					"ProxyService getConnection expects Objects for from and to parameters");
		}
		
		EnoviaObject fromEnoviaObject = (EnoviaObject) parameters[1];
		String fromPhysicalIdStr = fromEnoviaObject.getPhysicalID();
		
		EnoviaObject toEnoviaObject = (EnoviaObject) parameters[2];
		String toPhysicalIdStr = toEnoviaObject.getPhysicalID();
		
		
		try {
			// The lookup uses the relationship name and the physical ids of both ends.
			return ctx.getProxyConnection(typeName, fromPhysicalIdStr, toPhysicalIdStr, UniObjectFactory.getConfigurationFilterIds(object)); 
		} catch (IRGNConnector.ConnectorException e) {
		    Logger.error(e.getMessage(), e);
		    // On a connector failure the error is logged and null is returned to the caller.
		    return null;
		}
	}

	static Object getConnectionById(ConnectorContext ctx, UniObject object,	IRGNConnector connector, Method methodToInvoke,	Object... parameters) throws UniObject.InvocationException {
		
		if (parameters.length != 1) {
			throw new UniObject.InvocationException("ProxyService getConnectionById must have 1 parameter: connectionId");
		}
		
		// A null id becomes the text "null" and is sent as the connection id.
		String connectionId = String.valueOf(parameters[0]);
		
		
		
			try {
				// Same filter and failure handling as getObjectById, but through the connection
				// lookup.
				return ctx.getProxyConnection(connectionId, UniObjectFactory.getConfigurationFilterIds(object));
			} catch (IRGNConnector.ConnectorException e) {
			    Logger.error(e.getMessage(), e);
			    return null;
			}

	
	}


	/**
	 * Private default constructor for utility class
	 */
	private ProxyService() {
		// nothing to do here
	}
}
