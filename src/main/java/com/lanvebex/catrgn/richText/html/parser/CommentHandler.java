package com.lanvebex.catrgn.richText.html.parser;

import java.io.IOException;

/**
 * Handler for CDATA like reading.
 */
public interface CommentHandler {
  /**
   * The text is s from start, covering length characters.
   */
  void comment(String s, int start, int length) throws IOException;
}
