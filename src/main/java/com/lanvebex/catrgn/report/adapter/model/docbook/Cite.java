/*
 * Accepts the cite element but produces no output: both generation hooks do nothing, setAttribute
 * rejects every attribute and tagName returns null.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook;

import com.lanvebex.catrgn.report.adapter.DocBookInterface;

import java.io.IOException;

public class Cite implements FormattingElement {
  
  public void startGen(DocBookInterface di) throws IOException {
    // Ignored
  }
  
  public void endGen(DocBookInterface di) throws IOException {
    // Ignored
  }
  
  public boolean setAttribute(String attr, String value) {
    return false;
  }
  
  public String tagName() {
    // Ignored
    return null;
  }
}
