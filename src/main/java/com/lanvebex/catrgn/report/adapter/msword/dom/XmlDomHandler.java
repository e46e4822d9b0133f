package com.lanvebex.catrgn.report.adapter.msword.dom;

import com.lanvebex.catrgn.pervasive.util.DomUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Abstract class implementing utility methods to browse XML DOM documents.<BR>
 */
public abstract class XmlDomHandler
{
  /**
   * Null while positioned on the document node, that is at depth -1.
   */
  private Element currentElement = null;
  
  /**
   * Incremented by open, decremented by close and remove, so it tracks nesting relative to the
   * starting point.
   */
  private int depth = -1;
  
  private Document document;

  /**
	 * Creates a handler positioned on the document node.
	 */
  protected XmlDomHandler(Document document)
  {
    super();
    this.document = document;
  }

  /**
	 * Creates a handler positioned on the given Element.
	 */
  protected XmlDomHandler(Element current)
  {
    super();
    currentElement = current;
    depth = 0;
    // Starting on an element counts as depth 0, not -1.
    document = current.getOwnerDocument();
  }
  
  /**
	 * XmlDomHandler copy constructor.
	 */
  protected XmlDomHandler(XmlDomHandler copy)
  {
    super();
    currentElement = copy.currentElement;
    // The copy starts at depth 0 whatever the depth of the copied handler, so depth-based
    // behaviour in subclasses restarts from the copied element.
    depth = 0;
    document = copy.document;
  }

  /**
	 * Appends the given Element to the current one and closes it.
	 * 
	 * @param element Element to add to current.
	 */
  public void addElement(Element element)
  {
    // Open then close leaves the current element unchanged, so the element is added as a leaf.
    open(element);
    close();
  }

  /**
	 * Appends a new Element with the given name to the current one and closes it.
	 * 
	 * @param name Element's name.
	 */
  public void addElement(String name)
  {
    addElement(document.createElement(name));
  }

  /**
	 * Concatenates the given text with the current Element's current text.
	 * 
	 * @param text Value to concatenate with the Element's text.
	 */
  public void addText(String text)
  {
    // Fails with a NullPointerException when no current element is set.
    String textContent = currentElement.getTextContent();
    String newTextContent;
    
    // Appending to existing content keeps earlier text, e.g. "ab" plus "c" gives "abc";
    // setTextContent replaces any child elements with a single text node.
    if(textContent==null) newTextContent = text;    
    else newTextContent = textContent+text;
    
    currentElement.setTextContent(newTextContent);
  }
  
  /**
	 * Closes the current Element, item successor will be its parent one.
	 */
  public void close()
  {
    close(false);
  }
  
  /**
	 * Closes the current Element, item successor will be its parent one.
	 */
  public void close(boolean includeIfEmpty)
  {
    // go up in the hierarchy
    Element parent = (Element) getCurrentElement().getParentNode();
    
    // remove current element if empty
    if(includeIfEmpty && !currentElement.hasChildNodes()) parent.removeChild(currentElement);
    
    // update current
    depth--;
    currentElement = parent;
  }

  /**
	 * Returns an Element list containing all the elements directly descending from the current Element.<BR>
	 * The returned list preserves the order of the children of the current Element;<BR>
	 * any modification made to the current Element's children will affect the returned Node List.<BR>
	 * 
	 * @return An Element List.
	 */
  public NodeList getChildren()
  {
    // The returned list is live, so removing children while iterating over it shifts indices.
    return currentElement == null ? null : currentElement.getChildNodes();
  }

  /**
	 * Returns the Element currently handled by this.
	 * 
	 * @return An Element.
	 */
  public Element getCurrentElement()
  {
    return currentElement;
  }

  /**
	 * Returns the number of direct children of the current DOM Element.
	 * 
	 * @return An integer, 0 if there is no current Element.
	 */
  public int getCurrentSize()
  {
    return currentElement == null ? 0 : currentElement.getChildNodes().getLength();
  }
  
  /**
	 * Returns the actual depth of current element handled by this.<BR>
	 * The initial value -1 represents the document node;<BR>
	 * 0 represents the document Element.
	 * 
	 * @return An integer.
	 */
  protected int getDepth()
  {
    return depth;
  }
  
  /**
	 * Returns the first direct child of the given Element with the given name.
	 * 
	 * @param parent Parent Element.
	 * @param name Child's name.
	 */
  public Element getFirstChild(Element parent, String name)
  {
    Node current = (parent == null) ? null : DomUtil.firstChildElement(parent);
		
    while(current!=null && !current.getNodeName().equals(name)) current = current.getNextSibling();		
		
    // Null when the parent is null or no child has that name.
    return (Element) current;
  }

  /**
	 * Returns the first direct child of current Element with the given name.
	 * 
	 * @param name Child's name.
	 */
  public Element getFirstChild(String name) throws IllegalArgumentException
  {
      return getFirstChild(currentElement,name);
  }

  /**
	 * Says if the current Element has the given name.
	 * 
	 * @param name Tested name.
	 * @return A boolean.
	 */
  public boolean isCurrently(String name)
  {
    return currentElement != null && currentElement.getNodeName().equals(name);
  }

  /**
	 * Says if there is an ancestor of the current Element with the given name.
	 * 
	 * @param name Ancestor tested name.
	 * @return A boolean.
	 */
  public boolean isIn(String name)
  {
    boolean in = false;
    Node current = currentElement;
    
    // The walk includes the current element itself and stops at the document node, whose name
    // never matches an element name.
    while(!in && current != null)
    {
      in = current.getNodeName().equals(name);
      current = current.getParentNode();
    }
    
    return in;
  }

  /**
	 * Opens the given DOM Element.
	 * 
	 * @param element Element to open.
	 */
  private void open(Element element)
  {
    // Insertion comes before the depth update, so putInDom implementations see the depth of the
    // parent.
    putInDom(element);

    depth++;
    currentElement = element;
  }

  /**
	 * Appends a new Element with the given name to the current one and opens it.
	 * 
	 * @param name Element's name.
	 */
  public void open(String name)
  {
    open(document.createElement(name));
  }

  /**
	 * Appends the given Element to the current one should be defined for insertion or append.
	 * 
	 * @param element Element to insert in current.
	 */
  protected abstract void putInDom(Element element);

  /**
	 * Removes current Element from its parent.
	 */
  public void remove()
  {
    if(currentElement!=null) 
    {
      Element parent = (Element) currentElement.getParentNode();
      // The current element must have an element parent; at the document element the cast fails.
      parent.removeChild(currentElement);

      depth--;
      currentElement = parent;
    }
  }

  /**
	 * Removes the first direct child of current Element with the same name as the given Element.
	 * 
	 * @param element Element's type to remove.
	 */
  public void remove(Element element)
  {
    remove(element.getNodeName());
  }

  /**
	 * Removes the first direct child of current Element with the given name.
	 * If existing children share the same name than the given one, only the first one will be removed.
	 * 
	 * @param name Name indicating Element's type to remove.
	 */
  public void remove(String name)
  {
    Element toRemove = getFirstChild(name);
    // Only direct children are searched, and only the first match is removed.
    if(toRemove!=null) currentElement.removeChild(toRemove);
  }
  
  /**
	 * Removes all the direct child of current Element with the given name.
	 * 
	 * @param name Name indicating Element's type to remove.
	 */
  public void removeAllInstances(String name)
  {
    Element toRemove = getFirstChild(name);
    if(toRemove!=null)
    {
      currentElement.removeChild(toRemove);
      // Recursion depth equals the number of matching children, so a very large count could
      // overflow the stack.
      removeAllInstances(name);
    }
  }

  /**
	 * Sets the current Element by hand.
	 * 
	 * @param currentElement The element to set.
	 */
  protected void setCurrentElement(Element currentElement)
  {
    // Depth is not adjusted here, so depth-based behaviour keeps the previous depth value.
    this.currentElement = currentElement;
  }
  
  /**
	 * Sets the attribute with the given name and value to the current Element.
	 * 
	 * @param name Name of the Attribute to set.
	 * @param value Value of the Attribute to set.
	 */
  public void setAttribute(String name, String value)
  {
    currentElement.setAttribute(name,value);
  }
}
