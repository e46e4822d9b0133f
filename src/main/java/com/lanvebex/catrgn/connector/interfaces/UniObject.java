package com.lanvebex.catrgn.connector.interfaces;

import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.Type;

/**
 * This interface represents the PLM Object or Derived Class that proxies a real specific PLM
 * business object. A representation of any this object is not possible in this API.
 */
public interface UniObject {
  class InvocationException extends Exception {
    private static final long serialVersionUID = 4624132258502199699L;

    public InvocationException(String message) {
      super(message);
    }

    public InvocationException(String message, Throwable cause) {
      super(message, cause);
    }

    public InvocationException(Throwable cause) {
      // Uses the cause's message as this exception's message; a cause with no message leaves it
      // null.
      this(cause.getMessage(), cause);
    }
  }

  /**
   * This method must return the RID or any unique name that can be used to call the connector
   * methods on it. The format is up to the connector. The type must be in the Dictionary of this
   * connector Exemple"fileID" must be the id of the uniobject if the type Document has methods
   * Asbuilt, QVParts
   *
   * @return a String representing the id of the uniobject
   */
  String getId();

  /**
   * Returns the type of the object.
   *
   * @return the Type of the UniObject in the meta model
   */
  Type getType();

  /**
   * Returns the connector hosting this object (Some connectors can manage many catia objects).
   *
   * @return The connector managing the UniObject
   */
  IRGNConnector getConnector();

  /**
   *
   * Invokes a method on the current uniObject
   *
   * @param method Method declaring in the report metamodel
   * @param params Array those objects in input of the method
   * @return The AttributeType must be a primitive type as defined from AttributeType validTypes
   *         according to the return Type of the method
   * @throws InvocationException exception occuring during invoke
   */
  Object invoke(final Method method, Object... params) throws InvocationException;

}
