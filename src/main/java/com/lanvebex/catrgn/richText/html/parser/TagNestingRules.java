package com.lanvebex.catrgn.richText.html.parser;

import java.util.List;
import java.util.Set;

/**
 * Nesting policy used by HtmlParser to close tags implicitly, insert implied tags, and recognise
 * void and raw elements.
 */
public interface TagNestingRules {
  /**
   * Pseudo tag name used when text content needs a valid parent.
   */
  public static final String PCDATA = "#pcdata";

  boolean isVoidElement(String tagName);

  boolean isRawElement(String tagName);

  boolean isKnownTag(String tagName);

  boolean isOptionalCloseTag(String tagName);

  Set<String> getPossibleParents(String tagName);

  /**
   * Returns the number of open tags above the allowed parent, which are to be closed, and fills
   * the list with the tags to open, outermost first.
   */
  int findOptionalTags(List<String> openTags, String childTagName, List<String> optionalTagsToOpen);
}
