package com.lanvebex.catrgn.connector.plm.context;

import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector.ConnectorException;
import com.lanvebex.catrgn.connector.plm.services.EnoviaObject;
import com.lanvebex.catrgn.connector.plm.services.PathObject;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.services.util.nls.I18nServerContext;

import java.util.List;
import java.util.Map;

/**
 * The Interface ConnectorContext.
 *
 * Context Interface which encapsulates all the information relative to a specific client
 */
public interface ConnectorContext {
	/**
	 * Gets the request info.
	 *
	 * @return the request info
	 */
	RequestNfo getRequestNfo();
	
	/**
	 * Gets the config.
	 *
	 * @return the configuration
	 * @throws ConnectorException the connector exception
	 */
	ConnectorConfigurationItf getConfig() throws ConnectorException;
	
	/**
	 * Gets the proxy object.
	 *
	 * @param type the type
	 * @param name the name
	 * @param sRevision the revision
	 * @param requestedAttributesNames the requested attributes names
	 * @return the proxy object
	 * @throws ConnectorException the connector exception
	 */
	EnoviaObject getProxyObject(String type,String name,String sRevision, String[] requestedAttributesNames) throws ConnectorException;

	/**
	 * Gets the proxy object.
	 *
	 * @param objectId the id 
	 * @param requestedAttributesNames the requested attributes names
	 * @return the proxy object
	 * @throws ConnectorException the connector exception
	 */
	EnoviaObject getProxyObject(String objectId, String[] requestedAttributesNames) throws ConnectorException;

	/**
	 * Gets the proxy connection.
	 *
	 * @param type the type
	 * @param fromId the from object id
	 * @param toId the to object id
	 * @param requestedAttributesNames the requested attributes names
	 * @return the proxy connection
	 * @throws ConnectorException the connector exception
	 */
	EnoviaObject getProxyConnection(String type, String fromId, String toId, String[] requestedAttributesNames) throws ConnectorException;
	
	/**
	 * Gets the proxy connection.
	 *
	 * @param connectId the connection id
	 * @param requestedAttributesNames the requested attributes names
	 * @return the proxy connection
	 * @throws ConnectorException the connector exception
	 */
	EnoviaObject getProxyConnection(String connectId, String[] requestedAttributesNames) throws ConnectorException;

	/**
	 * Gets the paths.
	 *
	 * @param typeName the type name
	 * @param options the options
	 * @param requestedAttributesNames the requested attributes names
	 * @return the paths
	 * @throws ConnectorException the connector exception
	 */
	List<PathObject> getPaths(String typeName, Map<String, String> options, String[] requestedAttributesNames) throws ConnectorException;

	/**
	 * Gets the I18N ctx.
	 *
	 * @return the I18N ctx
	 */
	I18nServerContext getI18nCtx();

	/**
	 * Gets the language.
	 *
	 * @return the language
	 */
	String getLanguage();
	
	/**
	 * Gets the files.
	 *
	 * @return the file list
	 * @throws ConnectorException the connector exception
	 */
	List<EnoviaObject> getFiles(String documentId,String fileNameRegex,String formatRegex, String[] requestedAttributesNames) throws ConnectorException;

}
