package com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.fields;

import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;

/**
 * A field node
 */
public class RtfField extends RtfNode {


  /**
   * Constructor
   * @param parent   the parent node
   */
  public RtfField(RtfNode parent) {
    super(parent);
  }

  /** {@inheritDoc} */
  @Override
  public void accept(RtfEntityVisitor rtfEntityVisitor) throws IOException {
    rtfEntityVisitor.visit(this);
  }

  /**
   * get the field instruction
   * @return the instruction
   */
  public RtfFieldInstance getInstance() {
    // Assumes the instruction was added first; throws if the field has no children.
    return (RtfFieldInstance) get(0);
  }

  /**
   * Get the field result
   * @return the result
   */
  public RtfFieldResult getResult() {
    // Assumes the result was added second, after the instruction.
    return (RtfFieldResult) get(1);
  }

  /**
   * @return true if the fields is an hyperlink field
   */
  public boolean isHyperlink() {
    // A hyperlink instruction has two children, or three when it includes a datafield.
    return "HYPERLINK".equals(getInstance().getType().getData())
        && (getInstance().size() == 2
        || (getInstance().size() == 3 && getInstance().hasDatafield()));
  }
}
