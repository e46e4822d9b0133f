/*
 * Declares a factory contract: build a connector, report a set of dependency strings, and give a
 * prefix string.
 */
package com.lanvebex.catrgn.connector.providers;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;

import java.util.Set;

public interface ConnectorFactory {
  public IRGNConnector create();

  public Set<String> getDependencies();

  public String getPrefix();
}
