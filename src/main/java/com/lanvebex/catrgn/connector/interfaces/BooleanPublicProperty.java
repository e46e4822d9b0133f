package com.lanvebex.catrgn.connector.interfaces;

/**
 * Boolean public property interface. Public properties are usually exposed in RGN UI to be
 * available to end users. A custom RGN editor may be used to mark boolean public properties to
 * change associated values.
 */
@Deprecated
public interface BooleanPublicProperty extends PublicProperty {
  /**
   * Gets the boolean value of public property.
   *
   * @return the value.
   */
  boolean getBooleanValue();
}
