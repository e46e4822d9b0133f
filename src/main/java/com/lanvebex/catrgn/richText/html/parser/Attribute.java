package com.lanvebex.catrgn.richText.html.parser;

import java.util.Collection;

/**
 * An attribute of an HTML start tag. Names are compared ignoring case, as HTML does.
 */
public class Attribute {
  public final String name;
  public final String value;

  public Attribute(String name, String value) {
    this.name = name;
    this.value = value;
  }

  /** The value of the first attribute of that name, or defaultValue when there is none. */
  public static String value(Collection<Attribute> attributes, String name, String defaultValue) {
    if (attributes != null) {
      for (Attribute attribute : attributes) {
        if (attribute.name.equalsIgnoreCase(name)) {
          // Only the first attribute of that name is returned; later duplicates are never reached.
          return attribute.value;
        }
      }
    }
    return defaultValue;
  }

  public static boolean containsName(Collection<Attribute> attributes, String name) {
    // An attribute present with a null value counts as absent here.
    return value(attributes, name, null) != null;
  }

  @Override
  public String toString() {
    return name + "=\"" + value + "\"";
  }
}
