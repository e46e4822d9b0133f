package com.lanvebex.catrgn.connector.interfaces;

/**
 * Declares a new public property to be exposed in the user interface.
 * Public properties are usually exposed in RGN UI to be available to end users.
 * A custom RGN editor may be used to change associated values.
 */
public interface PublicProperty {
  /**
   * Attribute names used for each property field, presumably when a property is written out.
   */
  public static final String NAME_ATTR = "name";
  public static final String LABEL_ATTR = "label";
  public static final String DESCR_ATTR = "description";
  public static final String SAMPLE_ATTR = "sample";
  public static final String VALUE_ATTR = "value";

  /**
   * The public property name (internal).
   * @return the name of the property.
   */
  public String getName();

  /**
   * The public property label (displayed name).
   * @return the label.
   */
  public String getLabel();

  /**
   * Public property description.
   * @return the description.
   */
  public String getDescription();

  /**
   * A sample value (default help text).
   * @return a sample value.
   */
  public String getSample();

  /**
   * Gets the value associated to this property.
   * @return the value.
   */
  public String getValue();

  /**
   * If true, only users with write access to the connectorset file will
   * be able to modify the associated value. If false regular RGN user will be
   * able to modify the value.
   * @return true if only administrator may change the property value.
   */
  public default boolean isAdmin() {
    // By default any regular user may change the value.
    return false;
  }
}
