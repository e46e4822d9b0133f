/*
 * Models the inline anchor element: setAttribute stores only id, and generation hands this
 * instance to the anchor start and end callbacks of DocBookInterface.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook;

import com.lanvebex.catrgn.report.adapter.DocBookInterface;

import java.io.IOException;

public class Anchor implements InlineElement {
  public String id;
  
  public void startGen(DocBookInterface di) throws IOException {
    di.start_anchor(this);
  }
  
  public void endGen(DocBookInterface di) throws IOException {
    di.end_anchor(this);
  }
  
  public boolean setAttribute(String attr, String value) {
    // Any other name returns false, which ElementFactory.setAttributes reports as unknown.
    switch (attr) {
    case "id": id= value; return true;
    default: return false;
    }
  }
  
  public String tagName() {
    return "anchor";
  }
}
