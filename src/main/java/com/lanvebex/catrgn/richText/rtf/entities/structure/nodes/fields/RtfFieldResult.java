package com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.fields;

import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;

/**
 * A field result node
 */
public class RtfFieldResult extends RtfNode {


  /**
   * Constructor
   * @param parent   the parent node
   */
  public RtfFieldResult(RtfNode parent) {
    // A field result has no state beyond its children.
    super(parent);
  }

  /** {@inheritDoc} */
  @Override
  public void accept(RtfEntityVisitor rtfEntityVisitor) throws IOException {
    // Dispatches to the visitor overload for field results.
    rtfEntityVisitor.visit(this);
  }

}
