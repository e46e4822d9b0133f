package com.lanvebex.catrgn.richText.rtf.entities.structure.nodes;

import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;

import java.io.IOException;

/**
 * A XML name space table node
 */
public class RtfXmlNamespaceTable extends RtfNode {


  /**
   * Constructor
   * @param parent   the parent node
   */
  public RtfXmlNamespaceTable(RtfNode parent) {
    // A node with no state of its own; its children are visited through the visitor.
    super(parent);
  }

  /** {@inheritDoc} */
  @Override
  public void accept(RtfEntityVisitor rtfEntityVisitor) throws IOException {
    // Dispatches to the visitor overload for this node type.
    rtfEntityVisitor.visit(this);
  }

}
