package com.lanvebex.catrgn.richText.html.parser;

import java.io.IOException;
import java.util.Collection;

/**
 * Content handler that ignores everything; handlers extend it and override what they use.
 */
public class DefaultHandler implements ContentHandler {
  /**
   * HtmlParser.parse uses this class when no content handler is given.
   */
  @Override
  public void startDocument() throws IOException {
  }

  @Override
  public void endDocument() throws IOException {
  }

  @Override
  public void startElement(String tag, Collection<Attribute> a) throws IOException {
  }

  @Override
  public void endElement(String tag) throws IOException {
  }

  @Override
  public void characters(char[] chars, int start, int end) throws IOException {
  }
}
