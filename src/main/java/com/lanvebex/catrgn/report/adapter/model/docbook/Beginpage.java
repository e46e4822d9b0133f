/*
 * Models a page break that may switch orientation or paper size, both filled by the constructors
 * or by setAttribute and read by the beginpage callbacks.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook;

import com.lanvebex.catrgn.report.adapter.DocBookInterface;

import java.io.IOException;

public class Beginpage implements LayoutElement {
  public Enums.Orientation orient;
  public String paperSize;
  
  /**
   * ElementFactory uses this form, leaving both fields null until attributes arrive.
   */
  public Beginpage() {
    this(null, null);
  }
  
  public Beginpage(Enums.Orientation orient, String paperSize) {
    this.orient= orient;
    this.paperSize= paperSize;
  }
  
  public void startGen(DocBookInterface di) throws IOException {
    di.start_beginpage(this);
  }
  
  public void endGen(DocBookInterface di) throws IOException {
    di.end_beginpage(this);
  }

  public boolean setAttribute(String attr, String value) {
    switch (attr) {
    // valueOf needs the exact constant name, port or land, and throws IllegalArgumentException
    // otherwise.
    case "orient": orient= Enums.Orientation.valueOf(value); return true;
    case "paperSize": paperSize= value; return true;
    default: return false;
    }
  }
  
  public String tagName() {
    return "beginpage";
  }

}
