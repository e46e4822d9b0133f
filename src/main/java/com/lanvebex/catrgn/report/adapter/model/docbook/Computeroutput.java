/*
 * Models the computeroutput formatting element: startGen and endGen pass it to the matching
 * callbacks, and setAttribute rejects every attribute.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook;

import com.lanvebex.catrgn.report.adapter.DocBookInterface;

import java.io.IOException;

public class Computeroutput implements FormattingElement {
  
  public void startGen(DocBookInterface di) throws IOException {
    di.start_computeroutput(this);
  }
  
  public void endGen(DocBookInterface di) throws IOException {
    di.end_computeroutput(this);
  }
  
  public boolean setAttribute(String attr, String value) {
    return false;
  }
  
  public String tagName() {
    return "computeroutput";
  }

}
