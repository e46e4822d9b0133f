/*
 * Base contract of the simplified DocBook tree: each node links to its parent, siblings and first
 * and last children, and can be visited through SimpleDocBookInterface. Default methods build
 * traversal on those links: children walks one level, while allChildren and nextNode walk a
 * subtree in document order. Owner lookup climbs parents until a DocumentNode answers, and type()
 * plus the cast accessors let callers branch on node kind.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook.dom;

import com.lanvebex.catrgn.report.adapter.SimpleDocBookInterface;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.impl.DocBookModelGeneratorImpl;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

public interface Node extends SimpleDocBookInterface.Printable
{
  /**
   * Where insert places the new node relative to this one.
   */
  public static enum Position
  {
    PREVIOUS_SIBLING, NEXT_SIBLING, FIRST_CHILD, LAST_CHILD
  }

  public Node parent();

  public Node nextSibling();

  public Node previousSibling();

  public Node firstChild();

  public Node lastChild();

  default public Iterable<Node> children()
  {
    return new Iterable<Node>()
    {
      @Override
      public Iterator<Node> iterator()
      {
        return new Iterator<Node>()
        {
          Node current = null;

          // The first child is read when the iterator is created, and the next sibling is read
          // before the current node is returned, so later steps never go back to the returned
          // node; remove is not supported.
          Node next = firstChild();

          @Override
          public boolean hasNext()
          {
            return next != null;
          }

          @Override
          public Node next()
          {
            current = next;
            next = current.nextSibling();
            return current;
          }
        };
      }
    };
  }
  
  /**
   * Pre-order step bounded by stop: in A(B(C),D), from C with stop A it climbs to B and returns D;
   * from D it climbs to A, meets stop and returns null.
   */
  default public Node nextNode(Node stop)
  {
  	Node node=this;
  	if(node.firstChild()!=null) return node.firstChild();
  	else
  	{
  		while((node != null) && (node != stop))
  		{
  			// A sibling is checked before climbing, and the loop halts at stop before looking at
  			// stop's own sibling, so a walk started inside stop's subtree stays in it.
  			if(node.nextSibling()!=null) return node.nextSibling();
  			else node=node.parent();
  		}
  		return null;
  	}
  }

  default public Iterable<Node> allChildren()
  {
    return new Iterable<Node>()
    {
      @Override
      public Iterator<Node> iterator()
      {
        return new Iterator<Node>()
        {
          Node current = null;

          // Starts at the first child, so the node itself is never yielded; a node without
          // children yields nothing.
          Node next = firstChild();

          @Override
          public boolean hasNext()
          {
            return next != null;
          }

          Node nextNode(Node node,Node stop)
          {
          	if(node.firstChild()!=null) return node.firstChild();
          	else
          	{
          		while((node != null) && (node != stop))
          		{
          			if(node.nextSibling()!=null) return node.nextSibling();
          			else node=node.parent();
          		}
          		return null;
          	}
          }
          
          @Override
          public Node next()
          {
            current = next;
            // Bounding by Node.this limits the walk to this node's descendants.
            next = nextNode(current,Node.this);
            return current;
          }
        };
      }
    };
  }
  
  public Node appendChild(Node child);

  public Node insert(Position pos, Node newSibling);

  public Node removeChild(Node node);

  /** Append a printable content to the tree, generating it using a generator */

  default void append(SimpleDocBookInterface.Printable printable)  throws IOException
  {
    // The generator is built on the owner document, not on this node.
    printable.accept(new DocBookModelGeneratorImpl(this.getOwnerDocument()));
  }

  public static enum Type
  {
    DocumentNode, ElementNode, TextNode, MediaNode, PrintableNode, AnnotationNode,AnnotMarkNode,AnnotMarkBeginNode,AnnotMarkEndNode
  }

  public Type type();

/** default methods to cast a node to specialized type */

  default public DocumentNode documentNode()
  {
    // Cast accessors return null here; node kinds override their own accessor to return this, so a
    // null result means the node is not of that kind.
    return null;
  }

  default public ElementNode elementNode()
  {
    return null;
  }

  default public TextNode textNode()
  {
    return null;
  }

  default public MediaNode mediaNode()
  {
    return null;
  }
  
  default public AnnotationNode annotationNode()
  {
    return null;
  }
  
  default public AnnotMarkNode annotMarkNode()
  {
    return null;
  }

  default public AnnotMarkBeginNode annotMarkBeginNode()
  {
    return null;
  }
  
  default public AnnotMarkEndNode annotMarkEndNode()
  {
    return null;
  }

/** return the document this node belongs to */
  
  default public DocumentNode getOwnerDocument()
  {
    // Climbs parents until a node answers; a detached non-document node has a null parent and
    // throws NullPointerException.
    return parent().getOwnerDocument();
  }
  
  /** Replace texts marked as editable with substitute values (templates only) */
  
  default public void updateEditableTexts(Map<String, String> substitutions)
  {
      // This default changes nothing itself and only recurses; ElementNode and DocumentNode add
      // their own replacements.
      for (Node child : children()) {
          child.updateEditableTexts(substitutions);
      }
  }

}
