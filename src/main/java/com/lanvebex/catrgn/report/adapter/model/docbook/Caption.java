/*
 * Models the caption block element, marked as a structure text container; generation goes to the
 * caption callbacks and no attribute is accepted.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook;

import com.lanvebex.catrgn.report.adapter.DocBookInterface;

import java.io.IOException;

public class Caption implements BlockElement, StructureTextContainer {
  
  public void startGen(DocBookInterface di) throws IOException {
    di.start_caption(this);
  }
  
  public void endGen(DocBookInterface di) throws IOException {
    di.end_caption(this);
  }
  
  public boolean setAttribute(String attr, String value) {
    return false;
  }
  
  public String tagName() {
    return "caption";
  }
}
