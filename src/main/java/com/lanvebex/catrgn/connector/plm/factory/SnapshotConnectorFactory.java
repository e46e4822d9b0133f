/*
 * Creates SnapshotConnector instances for the connector providers, declaring that they depend on
 * PLMConnector and use the "PLM" prefix.
 */
package com.lanvebex.catrgn.connector.plm.factory;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.plm.SnapshotConnector;
import com.lanvebex.catrgn.connector.providers.ConnectorFactory;

import java.util.Collections;
import java.util.Set;

public class SnapshotConnectorFactory implements ConnectorFactory {

  @Override
  public IRGNConnector create() {
    // Each call returns a new instance, which matters because SnapshotConnector keeps the request
    // info in a field set by fillMethodsOfType.
    return new SnapshotConnector();
  }

  @Override
  public Set<String> getDependencies() {
    // The dependency is named by a string, so moving or renaming PLMConnector gives no compile
    // error.
    return Collections.singleton("com.lanvebex.catrgn.connector.plm.PLMConnector");
  }

  @Override
  public String getPrefix() {
    return "PLM";//$NON-NLS-1$
  }

}
