/*
 * Models the DocBook abstract block element: startGen and endGen pass this instance to the
 * matching DocBookInterface callbacks, and setAttribute rejects every attribute.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook;

import com.lanvebex.catrgn.report.adapter.DocBookInterface;

import java.io.IOException;

public class Abstract implements BlockElement {
  
  public void startGen(DocBookInterface di) throws IOException {
    di.start_abstract(this);
  }
  
  public void endGen(DocBookInterface di) throws IOException {
    di.end_abstract(this);
  }
  
  public boolean setAttribute(String attr, String value) {
    return false;
  }
  
  public String tagName() {
    return "abstract";
  }
}
