package com.lanvebex.catrgn.connector.interfaces;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector.ConnectorException;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * To get input via provider file, create a custom connector extending this interface.
 */
public interface InputQueryConnector {

  /**
   * This connector retrieves elements from query into PLM (or other) session.
   *
   * @param info the request information
   * @param typeName The internal type name of the expected type for selected element in the UI.
   *                 A field is located at a position N in the UI, filled with variable whose type is typeName.
   * @param query The query string used to find elements in the PLM session.
   * @return a Map between IDs / Labels of the element to show in the combobox
   *         (or other Inputs Provider GUI elements being a dialog
   *         and a View tree for instance)
   */
  Map<String,String> queryElements(RequestNfo info, String typeName, String query) throws ConnectorException;

  /**
   * A QueryException counts as a ConnectorException, so callers catching ConnectorException also
   * catch query failures.
   */
  class QueryException extends ConnectorException {
    private static final long serialVersionUID = -8467873317538870693L;

    public QueryException(String message) {
      super(message);
    }
  }

  /**
   * Query elements with a set of attributes to display int he combobox GUI
   *
   * By default, this method uses queryElements
   *
   * @param info the request information
   * @param typeName The internal type name of the expected type for selected element in the UI.
   * @param query The query string used to find elements in the PLM session.
   * @param selects Select element to get and to display in the UI dropdown
   * @return a list of elements, each of them a Map<String, String> to display given information
   */
  default List<Map<String,String>> queryElementsWithSelect(RequestNfo info, String typeName, String query,
                                                           String... selects) throws ConnectorException {
    // The default wraps queryElements and ignores the selects argument completely.
    Map<String,String> res = queryElements(info, typeName, query);
    List<Map<String,String>> out = new ArrayList<>();
    // Each id/label pair becomes a map with keys "physicalid" and "name"; for example
    // {"42":"Bolt"} gives [{physicalid=42, name=Bolt}]. The order follows the iteration order of
    // the returned map.
    res.forEach((id,label) -> {
      Map<String, String> value = new HashMap<>();
      value.put("physicalid", id);
      value.put("name", label);
      out.add(value);
    });
    return out;
  }

}
