/*
 * Supplies W3C, a stateless adapter that forwards tag and attribute calls to an org.w3c.dom
 * Element and skips non-element nodes when moving to siblings or parents.
 */
package com.lanvebex.catrgn.richText.html.css;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DocumentModelAdapters {
  public static final DocumentModelAdapter<Element> W3C = new DocumentModelAdapter<Element>() {
    @Override
    public Element getPreviousSiblingElement(Element elt) {
      // Steps over text, comment and other non-element siblings; null when no earlier element
      // sibling exists.
      Node sib = elt.getPreviousSibling();
      while (sib != null) {
        if (sib instanceof Element)
          return (Element) sib;
        else
          sib = sib.getPreviousSibling();
      }
      return null;
    }

    @Override
    public Element getParentElement(Element elt) {
      // A document node or other non-element parent gives null, so the root element has no parent
      // element.
      Node p = elt.getParentNode();
      return (p instanceof Element) ? (Element) p : null;
    }

    @Override
    public String getTagName(Element elt) {
      return elt.getTagName();
    }

    @Override
    public String getAttribute(Element elt, String name) {
      return elt.getAttribute(name);
    }

    @Override
    public boolean hasAttribute(Element elt, String name) {
      return elt.hasAttribute(name);
    }
  };

}
