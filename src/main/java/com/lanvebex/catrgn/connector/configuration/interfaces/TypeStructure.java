package com.lanvebex.catrgn.connector.configuration.interfaces;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.report.datamodel.Type;

import java.util.Collection;
import java.util.Set;

/**
 * Structure of the dictionary, allowing to associate connectors to the types they define and to
 * organize types into a collection.
 */
public interface TypeStructure {
  /**
   * Gets all types in this dictionary.
   *
   * @return the types.
   */
  Collection<Type> getTypes();

  /**
   * Gets all types defined by the specified connector.
   *
   * @return the types
   */
  Collection<Type> getConnectorTypes(IRGNConnector connector);

  /**
   * Kept only for compatibility; getTypeNamed looks a type up by name without a connector.
   */
  @Deprecated
  Type getConnectorType(String typeName, IRGNConnector connector);

  /**
   * Gets the type with the specified name.
   *
   * @param typeName the name
   * @return the type or null if not found.
   */
  Type getTypeNamed(String typeName);

  /**
   * Adds the specified type into the dictionary.
   *
   * @param type the type to add
   * @param connector the connector defining the type
   */
  void addType(Type type, IRGNConnector connector);

  /**
   * Declare a supertype of the specified type.
   *
   * @param supertypename the type
   * @param subtypename the subtype
   */
  void declareSupertype(String supertypename, String subtypename);

  /**
   * Gets supertypes of the specified type.
   *
   * @param type the type
   * @return a set of type names
   */
  Set<String> getSupertypes(Type type);
}
