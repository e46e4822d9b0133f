/*
 * Appends each element opened or added through the inherited XmlDomHandler navigation as the last
 * child of the current element.
 */
package com.lanvebex.catrgn.report.adapter.msword.dom;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlDomAppender extends XmlDomHandler
{
public XmlDomAppender(Document document)
  {
    super(document);
  }

public XmlDomAppender(Element current)
  {
    super(current);
  }

  /* (non-Javadoc)
  * @see com.lanvebex.catrgn.report.adapter.msword.dom.XmlDomHandler#putInDom(org.w3c.dom.Element)
  */
  protected void putInDom(Element element)
  {
    // Appending keeps siblings in the order they are opened.
    getCurrentElement().appendChild(element);
  }
}
