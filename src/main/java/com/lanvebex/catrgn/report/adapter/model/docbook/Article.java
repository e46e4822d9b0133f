/*
 * Models the article structure element: generation passes this instance to the article callbacks,
 * and no attribute is accepted.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook;

import com.lanvebex.catrgn.report.adapter.DocBookInterface;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

public class Article implements StructureElement {
  
  /**
   * Template related properties.
   */
  public Map<String, String> templateProperties= Collections.emptyMap();
  
  public void startGen(DocBookInterface di) throws IOException {
    di.start_article(this);
  }
  
  public void endGen(DocBookInterface di) throws IOException {
    di.end_article(this);
  }
  
  public boolean setAttribute(String attr, String value) {
    return false;
  }
  
  public String tagName() {
    return "article";
  }
}
