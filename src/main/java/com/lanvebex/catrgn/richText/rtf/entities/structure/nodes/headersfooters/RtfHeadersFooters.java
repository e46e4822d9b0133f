package com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.headersfooters;

import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;

/**
 * A headers and footers node
 */
public class RtfHeadersFooters extends RtfNode {


  /**
   * Constructor
   * @param parent   the parent node
   */
  public RtfHeadersFooters(RtfNode parent) {
    // A container whose children are expected to be RtfHeaderFooter nodes; RtfSection tracks where
    // it sits among its own children.
    super(parent);
  }


  /** {@inheritDoc} */
  @Override
  public void accept(RtfEntityVisitor rtfEntityVisitor) throws IOException {
    // Dispatches to the headers-and-footers overload of the visitor.
    rtfEntityVisitor.visit(this);
  }

}
