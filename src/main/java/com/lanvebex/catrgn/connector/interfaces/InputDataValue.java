package com.lanvebex.catrgn.connector.interfaces;

import com.lanvebex.catrgn.report.datamodel.Type;

/**
 * Exposes information required to know the parameter
 */
public interface InputDataValue {

  /**
   * This function returns the type name of this value.
   * <p>
   *   type.getName() = "MyConnectorObject"
   * </p>
   * @return the type of the value
   */
  Type getType();

  /**
   * This function returns the value of a parameter.
   * It usually is the internal id of the object.
   * <p>
   *   You can use it to get a UniObject :
   *   <code> UniObject obj = connectorItf.getProxyOfObject(value); </code>
   * </p>
   * @return Internal Id of the object (if object), else the raw value
   */
  String getValue();

  /**
   * Returns the ids of objects associated to this parameter.
   * It is possible to manage a configuration with different name.
   * @return a set of config objects id or an empty array.
   */
  String[] getConfigIds();

}
