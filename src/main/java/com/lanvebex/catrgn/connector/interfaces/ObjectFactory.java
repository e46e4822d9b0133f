package com.lanvebex.catrgn.connector.interfaces;

import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.datamodel.Type;

/**
 * Creates UniObjects of a given type.
 */
public interface ObjectFactory {

  /**
   * Creates a UniObject of the given type for the current request.
   */
  UniObject newUniObject(RequestNfo info, Type type);

}
