/*
 * Models a table column spec whose only attribute, colwidth, is kept as raw text; it feeds both
 * document generation and chart generation through their colspec callbacks.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook;

import com.lanvebex.catrgn.report.adapter.DocBookChartInterface;
import com.lanvebex.catrgn.report.adapter.DocBookInterface;

import java.io.IOException;

public class Colspec implements TableElement {
  public String  colwidth= null;
  
  public Colspec() {
  }

  public Colspec(String width) {
    colwidth= width;
  }

  /**
   * @return whether colwidth is defined.
   */
  public boolean hasColWidth() {
    // Treats the empty string the same as null, so Colspec("") reports no width.
    return colwidth != null && !colwidth.equals("");
  }
  
  public void startGen(DocBookInterface di) throws IOException {
    di.start_colspec(this);
  }
  
  public void endGen(DocBookInterface di) throws IOException {
    di.end_colspec(this);
  }
  
  /**
   * Chart output path, parallel to startGen but sent to DocBookChartInterface.
   */
  public void startChartGen(DocBookChartInterface dci) throws IOException {
    dci.start_colspec(this);
  }

  public void endChartGen(DocBookChartInterface dci) throws IOException {
    dci.end_colspec(this);
  }

  public boolean setAttribute(String attr, String value) {
    switch (attr) {
    case "colwidth": colwidth= value; return true;
    default: return false;
    }
  }
  
  public String tagName() {
    return "colspec";
  }
}
