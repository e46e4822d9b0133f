package com.lanvebex.catrgn.connector.interfaces;

import com.lanvebex.catrgn.connector.configuration.interfaces.TypeStructure;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.Type;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * RGN Connector interface. A Connector class should implements this interface.
 * The connector maps a specific model into a RGN Dictionary.
 *
 */
public interface IRGNConnector {

  /**
   * Exception for connector loading or initialization errors.
   */
  public static class ConnectorException extends Exception {
    /**
     * Fixed serial version, so serialized instances stay compatible while the fields remain the
     * same.
     */
    private static final long serialVersionUID = -7906992432039851886L;

    public ConnectorException(String message) {
      super(message);
    }

    public ConnectorException(String message, Throwable cause) {
      super(message, cause);
    }

    public ConnectorException(Throwable cause) {
      super(cause);
    }
  }

  /**
   * Initialize the Connector before collection starts.
   * Connector requires the RequestInfo to know which connector configuration was used to get the type structure for this connector.
   * @param info The Request Information
   *
   * @throws ConnectorException An exception occurs during the initialize
   */
  void initialize(RequestNfo info) throws ConnectorException;

  /**
   * Runs the given method on the object with extra arguments; the result is returned untyped.
   */
  Object invoke(UniObject object, Method method, Object... args) throws ConnectorException;

  /**
   * Optional capability: connectors that do not override this method fail here with a
   * ConnectorException that names the class.
   */
  default UniObject getProxyOfObject(Object object) throws ConnectorException {
    throw new ConnectorException(String.format("getProxyOfObject has not been implemented on connector %s",
        this.getClass().getName()));
  }

  default UniObject getProxyOfObject(InputDataValue inputData) throws ConnectorException {
    throw new ConnectorException(String.format("getProxyOfObject has not been implemented on connector %s",
        this.getClass().getName()));
  }

  /**
   * Fills the type structure with the types handled by the connector.
   *
   * @param info The Request Information
   * @param typeStructure The type structure which allows for retrieving a connector type
   * @throws ConnectorException A ConnectorException happens during types generation
   */
  void fillTypes(RequestNfo info, TypeStructure typeStructure) throws ConnectorException;

  /**
   * Method called automatically (if implemented) for each type handled by the connector.
   *
   * @param info The Request Information
   * @param type The type to fill
   * @throws ConnectorException A ConnectorException happens during methods generation
   */
  void fillMethodsOfType(RequestNfo info, Type type) throws ConnectorException;

  /**
   * sets a property (public p. or cristal ball)
   * @param string The name of the property
   * @param val The value to set
   */
  default public void setProperty(String string, String val) {
    // do nothing by default
  }

  /**
   * Gets the value of the property (public p. or cristal ball)
   * @param name The name of the attribute
   * @return The value associated to the name
   */
  default public String getProperty(String name) {
    // Null means the property is unknown; the default setProperty stores nothing, so by default
    // this always returns null.
    return null;
  }

  /**
   * This method is called after the all the expected documents were generated (update)
   *
   * Allows for the dependent connectors to adapt after being updated.
   *
   * @throws ConnectorException any exception type happening during this method
   */
  default public void afterReportGeneration() throws ConnectorException {
    // do nothing by default
  }

  /**
   * Allows connector to compute it's own Timestamp for the specified list of objects.
   *
   * @param info current request information. Obviously very useful for implementing cache for instance
   * @param objectIDs the uids of the objects to check, preformatted in "type|rid"
   * @return a Timestamp, or -1 for the current Time
   */
  long buildTimestampOfObjects(RequestNfo info, Set<String> objectIDs);

  /**
   * The label to display on cover page during generation.
   * @return The label to display on title page (the simple class name if not overridden)
   */
  default String getLabel() {
    // With no override, the label is the implementing class's simple name.
    return getClass().getSimpleName();
  }

  /**
   * Provides public properties to be exposed on the UI (allows users to parameter the connector)
   * @param info the current Request info
   * @return a collection of public properties
   */
  default Collection<PublicProperty> getPublicProperties(RequestNfo info) {
    return Collections.emptyList();
  }

  /**
   * this is used to force a subset of connectors into the generation wizard
   *
   * @return the list of typenames to be specified at the generation dialog
   */
  default List<String> getDefaultInputTypes() {
    return Collections.emptyList();
  }

}
