package com.lanvebex.catrgn.richText.html.parser;

import java.io.IOException;
import java.util.Collection;

/**
 * Handler for the tag hierarchy (SAX-like handler)
 */
public interface ContentHandler {
  /** Called upon document start. */
  void startDocument() throws IOException;

  /** Called upon document end. */
  void endDocument() throws IOException;

  /** Called when an element is started. */
  void startElement(String tag, Collection<Attribute> a) throws IOException;

  /** Called when an element is ended. */
  void endElement(String tag) throws IOException;

  /**
   * Handle some content consisting of a characters sequence. The chars array is
   * modifiable and caller is responsible to give a fresh array when calling this
   * method.
   */
  void characters(char[] chars, int start, int end) throws IOException;
}
