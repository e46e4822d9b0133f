package com.lanvebex.catrgn.connector.interfaces;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector.ConnectorException;
import com.lanvebex.catrgn.report.modeller.api.UIData;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.DocumentParameter;

/**
 * Input connectors implement this interface to enable user to select values from their models
 * to get exactly these values (via a UIData) to compute a unique value.
 */
public interface InputConnector {
  /**
   * Gets an UIData element representing a query element returned to the UI.
   *
   * @param param the document parameter defining the variable
   * @return the UIData containing parameter information for user input
   * @throws ConnectorException id input could not be generated
   */
  UIData getQueryElement(DocumentParameter param) throws ConnectorException;


}
