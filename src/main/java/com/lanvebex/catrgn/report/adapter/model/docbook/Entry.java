/*
 * Models a table cell holding alignment, background color, style name, spans and four edge
 * borders. Attributes set these fields, with border attributes parsed from a prefix plus suffix
 * into BorderStyle values. Edges are indexed 0 left, 1 top, 2 right, 3 bottom by getBorder,
 * setBorder and borderStyles alike, and the cell reaches both document and chart generation
 * through its callbacks.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook;

import com.lanvebex.catrgn.report.adapter.DocBookChartInterface;
import com.lanvebex.catrgn.report.adapter.DocBookInterface;

import java.io.IOException;

public class Entry implements TableElement, StructureTextContainer, SupportStyle {
  
  public Enums.Alignment alignment= null;
  public String backgroundColor= null;
  /**
   * Every edge starts on the shared immutable DEFAULT; changes assign a new BorderStyle and never
   * mutate it.
   */
  public BorderStyle borderleft= BorderStyle.DEFAULT;
  public BorderStyle borderright= BorderStyle.DEFAULT;
  public BorderStyle bordertop= BorderStyle.DEFAULT;
  public BorderStyle borderbottom= BorderStyle.DEFAULT;
  /**
   * Spans default to one cell; setAttribute accepts any integer without range checks.
   */
  public int     colspan= 1;
  public int     rowspan= 1;
  public String  style= null;
  
  public Entry() {}
  
  public Entry(int colspan, int rowspan) {
    this.colspan= colspan;
    this.rowspan= rowspan;
  }
  
  public Entry(Enums.Alignment alignment, int colspan, int rowspan) {
    this.alignment= alignment;
    this.colspan= colspan;
    this.rowspan= rowspan;
  }
  
  public void startGen(DocBookInterface di) throws IOException {
    di.start_entry(this);
  }
  
  public void endGen(DocBookInterface di) throws IOException {
    di.end_entry(this);
  }
  
  public void startChartGen(DocBookChartInterface dci) throws IOException {
    dci.start_entry(this);
  }
  
  public void endChartGen(DocBookChartInterface dci) throws IOException {
    dci.end_entry(this);
  }
  
  public String getStyle() {
    return style;
  }
  
  public BorderStyle getBorder(int iedge) {
    // Any index outside 0 to 3 returns null.
    switch (iedge) {
    case 0: return borderleft;
    case 1: return bordertop;
    case 2: return borderright;
    case 3: return borderbottom;
    default:
      return null;
    }
  }
  
  public void setBorder(int iedge, BorderStyle border) {
    // Any index outside 0 to 3 is silently ignored.
    switch (iedge) {
    case 0: borderleft= border; break;
    case 1: bordertop= border; break;
    case 2: borderright= border; break;
    case 3: borderbottom= border; break;
    default: break;
    }
  }
  
  /**
   * Array containing borders in edge order: left top right bottom.
   */
  public BorderStyle[] borderStyles() {
    return new BorderStyle[] { borderleft, bordertop, borderright, borderbottom, };
  }
  
  /**
   * coord is the attribute suffix after the edge prefix; for "-width" with "1.5pt", sizeToTwips
   * gives 30, so the result is width 30 with the old color.
   */
  public static BorderStyle getBorderStyle(BorderStyle style, String coord, String value) {
    switch (coord) {
    case "-width":
      int width= ElementFactory.sizeToTwips(value);
      // A zero width returns NONE, dropping any color set earlier.
      return width == 0? BorderStyle.NONE : new BorderStyle(width, style.color);
    case "-color":
      return new BorderStyle(style.width, value);
    default:
      // An unrecognized suffix leaves the border unchanged.
      return style;
    }
  }
  
  public boolean setAttribute(String attr, String value) {
    switch (attr) {
    case "alignment": alignment= Enums.Alignment.valueOf(value); return true;
    case "backgroundColor": backgroundColor= value; return true;
    // parseInt throws NumberFormatException on text such as "2.0".
    case "colspan": colspan= Integer.parseInt(value); return true;
    case "rowspan": rowspan= Integer.parseInt(value); return true;
    case "style": style= value; return true;
    default:
      // For "brdrl-color" the five-character prefix picks the left edge and "-color" goes to
      // getBorderStyle; a known prefix returns true even when the suffix is ignored.
      if (attr.length() > 5) {
        switch (attr.substring(0, 5)) {
        case "brdrl": borderleft= getBorderStyle(borderleft, attr.substring(5), value); return true;
        case "brdrr": borderright= getBorderStyle(borderright, attr.substring(5), value); return true;
        case "brdrt": bordertop= getBorderStyle(bordertop, attr.substring(5), value); return true;
        case "brdrb": borderbottom= getBorderStyle(borderbottom, attr.substring(5), value); return true;
        }
      }
      return false;
    }
  }
  
  public String tagName() {
    return "entry";
  }
}
