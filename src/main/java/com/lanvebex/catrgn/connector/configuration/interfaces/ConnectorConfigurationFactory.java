package com.lanvebex.catrgn.connector.configuration.interfaces;

import com.lanvebex.catrgn.pervasive.server.RequestNfo;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Use this factory class to get access to {@link ConnectorConfigurationItf}
 */
public class ConnectorConfigurationFactory {
  private String resourceDir;

  private String connectorsDir;

  private String otscriptDir;

  /**
   * @param info ConnectorConfiguration is obtained thanks to a RequestNfo
   * @return the connector configuration
   */
  public static ConnectorConfigurationItf newInstance(RequestNfo info) {
    // Each call builds a fresh factory, so the directory fields cached below are computed anew on
    // every call and never shared between callers.
    return new ConnectorConfigurationFactory().getRGNConfig(info);
  }

  /**
   * @param info ConnectorConfiguration is obtained thanks to a RequestNfo
   * @return the connector configuration
   */
  public synchronized ConnectorConfigurationItf getRGNConfig(RequestNfo info) {
    // A configuration already stored on the request wins; the factory never stores the one it
    // builds, so without a stored one every call constructs a new configuration.
    ConnectorConfigurationItf config = info.getProperty(ConnectorConfigurationItf.class);
    if (config != null) {
      return config;
    }
    try {
      return buildConfig(info, getRGNConfigDirectory(), getRGNOTScriptDirectory());
    } catch (Exception e) {
      // Checked and unchecked failures from directory lookup or reflection are rethrown unchecked,
      // keeping the cause.
      throw new RuntimeException("Failed to get Connector Configuration", e);
    }
  }

  /**
   * Gets the directory containing the RGN connectors
   *
   * @deprecated historical method. See
   *     {@link ConnectorConfigurationItf#getConnectorsDirectory()}
   * @return the name of the folder containing the connectors dat or jar
   */
  @Deprecated
  public String getRGNConfigDirectory() {
    if (connectorsDir == null) {
      // Resolved once per factory instance, as "connectors" under the resource directory, made
      // absolute.
      connectorsDir = new File(getRGNResourceDirectory(), "connectors").getAbsolutePath();
    }
    return connectorsDir;
  }

  private String getRGNOTScriptDirectory() {
    if (otscriptDir == null) {
      otscriptDir = new File(new File(getRGNResourceDirectory(), "custom"), "otscript").getAbsolutePath();
      // When the custom/otscript folder does not exist on disk, the path falls back to a classpath
      // resource; if that resource is also missing, the on-disk path is kept.
      if (!new File(otscriptDir).exists()) {
        URL script = ConnectorConfigurationItf.class.getResource("/../../rgn/custom/otscript");
        if (script != null) {
          otscriptDir = script.getFile();
        }
      }
    }
    return otscriptDir;
  }

  private String getRGNResourceDirectory() {
    if (resourceDir == null) {
      // The resource directory is a sibling "rgn" folder two levels above the folder holding
      // emxRGN.properties; a missing properties resource makes getResource return null and throws
      // here.
      URL props = ConnectorConfigurationItf.class.getResource("/emxRGN.properties");
      File src;
      try {
        if ("jar".equals(props.getProtocol())) {
          props = new URL(props.getPath());
        }
        src = new File(props.toURI()).getParentFile().getParentFile();
      } catch (MalformedURLException | URISyntaxException e) {
        throw new IllegalStateException("Cannot resolve location of emxRGN.properties", e);
      }
      resourceDir = new File(src.getParent(), "rgn").getAbsolutePath();
    }
    return resourceDir;
  }

  private ConnectorConfigurationItf buildConfig(RequestNfo info, String connectorsDirectory, String otScriptDir) {
    // Loaded by name through reflection, so this module needs no compile-time dependency on the
    // engine; the class must expose a public (RequestNfo, String, String) constructor.
    String className = "com.lanvebex.catrgn.engine.connector.configuration.ConnectorConfiguration";
    try {
      Class<?> clazz = Class.forName(className);
      Constructor<?> constr = clazz.getConstructor(RequestNfo.class, String.class, String.class);
      return (ConnectorConfigurationItf) constr.newInstance(info, connectorsDirectory, otScriptDir);
    } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | InstantiationException
        | IllegalAccessException e) {
      // Every reflective failure, including an exception thrown inside the constructor, is
      // reported with this "not found" message; the real cause is in the chained exception.
      throw new RuntimeException(
          "Cannot make instance of ConnectorConfiguration, class " + className
              + " was not found in the classloader",
          e);
    }
  }

  /**
   * Gets a ConnectorConfiguration for the specified directory.
   *
   * @param info the request informations
   * @param connectorsDirectory the directory containing the connectors to load. See
   *     {@link ConnectorConfigurationItf#getConnectorsDirectory()}
   * @param otScriptDirectory the base folder where to search for OTScript files of connectors
   * @return the config for the directory
   */
  public synchronized ConnectorConfigurationItf getConfig(RequestNfo info, String connectorsDirectory,
      String otScriptDirectory) {
    // Builds a new configuration on every call, even with the same arguments; no caching happens
    // here.
    return buildConfig(info, connectorsDirectory, otScriptDirectory);
  }
}
