/*
 * Inserts top-level elements just before a reference element, and appends nested ones as
 * XmlDomAppender does.
 */
package com.lanvebex.catrgn.report.adapter.msword.dom;

import org.w3c.dom.Element;

public class XmlDomInserter extends XmlDomAppender
{
  private Element reference;
  
  public XmlDomInserter(Element reference)
  {
    super(reference.getOwnerDocument());
    this.reference = reference;
  }

  /* (non-Javadoc)
  * @see com.lanvebex.catrgn.report.adapter.msword.dom.XmlDomAppender#putInDom(org.w3c.dom.Element)
  */
  protected void putInDom(Element element)
  {
    // At depth -1, new elements go before reference: opening A, closing it, then opening B yields
    // A, B, reference.
    if(getDepth()==-1) reference.getParentNode().insertBefore(element,reference);
    else super.putInDom(element);
  }
}
