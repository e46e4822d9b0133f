/*
 * Lets selector matching read tag names and attributes and walk to previous siblings and parents
 * of any element type TElt.
 */
package com.lanvebex.catrgn.richText.html.css;

public interface DocumentModelAdapter<TElt> {
  String getTagName(TElt elt);
  String getAttribute(TElt elt, String name);
  boolean hasAttribute(TElt elt, String name);
  TElt getPreviousSiblingElement(TElt elt);
  TElt getParentElement(TElt elt);
}
