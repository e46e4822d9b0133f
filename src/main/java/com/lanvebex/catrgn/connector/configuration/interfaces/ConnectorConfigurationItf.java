package com.lanvebex.catrgn.connector.configuration.interfaces;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector.ConnectorException;
import com.lanvebex.catrgn.connector.interfaces.PublicProperty;
import com.lanvebex.catrgn.connector.interfaces.UniObject;
import com.lanvebex.catrgn.pervasive.server.Cache;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.datamodel.DataModel;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.Type;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

/**
 * This interface exposes all the information about connectors organization
 */
public interface ConnectorConfigurationItf {
  /**
   * This is the static shared caches
   * This list is used by clearCaches
   */
  Set<Cache<?>> REGISTERED_CACHES = new HashSet<>();

  /**
   * Name of the preference / label which contains the comma separated list of inputs of
   * "preference" type to display in the input panel
   */
  String INPUT_TYPES_PREFERENCE = "preference_InputTypes";
  /**
   * Name of the preference containing the comma separator list of input types to display. This
   * preference is displayed as document param variable selector
   */
  String INPUT_TYPES_DEFAULT_PREFERENCE = "preference_DefaultInputTypes";

  /**
   * Shared by every implementation, because interface fields are implicitly static and final.
   */
  Logger LOGGER = Logger.getLogger(ConnectorConfigurationItf.class.getName());

  /**
   * @return The request information
   */
  RequestNfo getRequestInfo();

  /**
   * The returned path is the directory containing the generated types configuration files,
   * relatively to the current working directory of the RGN Server.
   *
   * @return the directory containing the connectors' dat files for this configuration
   * @deprecated historical method
   */
  @Deprecated
  String getConnectorsDirectory();

  /**
   * Retrieves the id of the specified connector
   *
   * @param connector
   * @return the id or -1 if connector was not found.
   */
  int getConnectorID(IRGNConnector connector);

  /**
   * Gets the connector defining the specified method
   *
   * @param method the method in the dictionnary which has been generated from a connector in this configuration.
   * @return the connector or null if not found.
   * @throws ConnectorException if a problem occurs while loading the connector
   */
  IRGNConnector getConnectorDefiningMethod(Method method) throws ConnectorException;

  /**
   * Looks a connector up by its name; what is returned when no connector has that name is left to
   * the implementation.
   */
  IRGNConnector getConnectorNamed(String name) throws ConnectorException;
  /**
   * provides the IRGNConnector defining the dependency of the other one.
   * @param connector
   * @return the connectors the specified connector depends on
   * @throws ConnectorException
   */
  Set<IRGNConnector> getConnectorDependencies(IRGNConnector connector) throws ConnectorException;

  /**
   *
   * @param typename The name of the type to search the connector of
   * @return The connector handling the specified type or null if nonexistent
   * @throws ConnectorException if an error occurs while loading the connector
   */
  IRGNConnector getTypeConnector(String typename) throws ConnectorException;

  /**
   * Gets all connectors from the configuration.
   *
   * @return the connectors
   * @throws ConnectorException if an error occurs while loading a connector
   */
  Collection<IRGNConnector> getConnectors() throws ConnectorException;

  /**
   * Gets all types defined by the specified connector.
   *
   * @param connector
   * @return a collection of all types defined by the connector
   * @throws ConnectorException
   */
  Collection<Type> getConnectorTypes(IRGNConnector connector) throws ConnectorException;

  /**
   * Gets the type with the specified name.
   *
   * @param name the type name
   * @return the type, or null if not found or if connector is not included in the configuration
   * @throws ConnectorException if an error occurs while loading the connector
   */
  Type getTypeNamed(String name) throws ConnectorException;

  /**
   * Gets the type with the specified name from the specified connector.
   *
   * @param typename the nametype name
   * @param connector the connector to get the type from
   * @return the type
   * @throws ConnectorException if an error occurs while loading the type
   */
  Type getTypeNamed(String typename, IRGNConnector connector) throws ConnectorException;

  /**
   * Gets the input types.
   * @return a collection of inputtypes
   * @throws ConnectorException
   */
  List<Type> getInputTypes() throws ConnectorException;

  /**
   * Returns the list of the inputs as defined by the document model variables which are not hidden
   * (System Preference property is set to false)
   * @return the list of named inputs
   */
  List<String> getInputTypeNames();


  /**
   * @return the types with the specified names
   */
  List<Type> getInputTypes(List<String> typeNames) throws ConnectorException;

  /**
   * Returns the subtypes of the given type within this configuration.
   */
  Set<Type> getSubTypes(Type type) throws ConnectorException;

  /**
   * Helper method which decorates type names of non default connectors with connector name as suffix
   *
   * @param typeName name of the type to decorate
   * @param connector connector owning the type
   * @return type name without suffix for default connectors, name with suffix composed of connector
   *     name and connector version for the others
   */
  String getQualifiedTypeName(String typeName, IRGNConnector connector);

  /**
   * Gets physical methods defined in the dictionary for the specified type (not virtual methods)
   *
   * @param t
   * @return List&lt;Method&gt;
   * @throws ConnectorException
   */
  List<Method> getDeclaredMethodsOfType(Type t) throws ConnectorException;

  /**
   * Gets the list of methods available on the specified type.
   *
   * @param t the type
   * @return the methods
   * @throws ConnectorException
   */
  List<Method> getMethodsOfType(Type t) throws ConnectorException;

  /**
   * Unlike most lookups here, this one declares no ConnectorException.
   */
  Method getMethodNamed(Type t, String methodName);

  DataModel getDataModel() throws ConnectorException;

  /**
   * Path of the base folder searched for OTScript files, as passed in at construction.
   */
  String getOTScriptDirectory();

  /**
   * Creates a new object of the given type through the connector that owns it.
   */
  UniObject createObject(Type t) throws ConnectorException;

  /**
   * Gets the list of declared public properties available in the connector configuration.
   *
   * @param info
   * @return the public properties of the configuration.
   */
  List<PublicProperty> getPublicProperties(RequestNfo info);

  /**
   * Clears all caches.
   *
   * @param requestInfo the request info (request for cache invalidation so static caches too)
   */
  void clearCaches(RequestNfo requestInfo);

}
