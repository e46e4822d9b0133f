package com.lanvebex.catrgn.report.adapter.model.docbook;

import com.lanvebex.catrgn.pervasive.util.StringUtil;

public enum ChartType {
  /**
   * Each constant can hold several names, and find checks them in declaration order.
   */
  PIE("PieChart"),
  PLOT("Plot2D"),
  HISTOGRAM("Histogram"),
  STACKEDBAR("StackedBar"),
  ;
  public final String[] names;
  
  private ChartType(String... names) {
    this.names = names;
  }
  
  /**
   * Parses chart type name.
   * @param text parsed text.
   * @param remainderText optional; when not empty, its first element receives the part of text
   *    matching the chart type name.
   * @return null if parsed text is not identified as a chart type, else the ChartType value.
   */
  public static ChartType find(String text, String[] remainderText) {
    if (text != null) {
      for (ChartType ct : ChartType.values()) {
        for (String name : ct.names) {
          // The first name found as a prefix wins, so a short name that is also the prefix of a
          // longer name has to be declared after it.
          if (StringUtil.startsWith(true, text, name)) {
            if (remainderText != null && remainderText.length > 0)
              remainderText[0] = text.substring(0, name.length());
            return ct;
          }
        }
      }
    }
    return null;
  }
}
