package com.lanvebex.catrgn.report.adapter.model.docbook;

import com.lanvebex.catrgn.report.adapter.DocBookInterface;

import java.io.IOException;

/**
 * Each implementation gives start and end hooks for generation, attribute parsing and a tag name.
 */
public interface Element {
  
  /**
   * Input of element (open tag).
   */
  void startGen(DocBookInterface di) throws IOException;

  /**
   * Output of element (close tag).
   */
  void endGen(DocBookInterface di) throws IOException;

  /**
   * Handle an attribute event while parsing an element start tag.
   * @param attr will be the attribute name, as it appears on the source text.
   * @param value as it appears on the source text, without quotation marks.
   * @return whether this attribute was set.
   */
  boolean setAttribute(String attr, String value); 
  
  /**
   * @return the element name, the tag name without entity reference.
   */
  String tagName();
}
