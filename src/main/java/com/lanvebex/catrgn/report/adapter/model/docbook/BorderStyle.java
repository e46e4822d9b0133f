/*
 * Immutable border description of width in twips and color, where changes produce new instances
 * and equality compares both values.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook;

import java.util.Arrays;
import java.util.Objects;

/**
 * Common behavior of different border styles.
 */
public class BorderStyle {
  /**
   * Width 10 twips is half a point, since one point is 20 twips.
   */
  public static final BorderStyle DEFAULT= new BorderStyle(10, null);
  public static final BorderStyle NONE= new BorderStyle(0, null);
  /**
   * In twips.
   */
  public final int width;
  public final String color;
  
  public BorderStyle(int width, String color) {
    this.width= width;
    this.color= color;
  }
  
  public BorderStyle newWidth(int width) {
    // Returns this same instance when nothing changes, avoiding needless copies.
    return width == this.width? this : new BorderStyle(width, color);
  }
  
  public BorderStyle newColor(String color) {
    return Objects.equals(color, this.color)? this : new BorderStyle(width, color);
  }
  
  /**
   * Both fields are compared together by equals through Arrays.equals, so a null color matches
   * only another null color.
   */
  Object[] basicProperties() {
    return new Object[] {width, color};
  }
  
  public boolean equals(Object o) {
    return this == o 
        || (o instanceof BorderStyle && Arrays.equals(basicProperties(), ((BorderStyle) o).basicProperties()));
  }
  
  /**
   * @return whether all given border styles are identical.
   */
  public static boolean areSame(BorderStyle... borders) {
    // Compares every element with the first, so an empty or single-element array yields true.
    for (int i= 1; i < borders.length; i++) {
      if (!borders[i].equals(borders[0]))
        return false;
    }
    return true;
  }
}
