package com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.fields;

import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.RtfStructure;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfFieldType;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.sData.RtfDataField;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;

/**
 * A field instruction node
 */
public class RtfFieldInstance extends RtfNode {

  /**
   * Child indexes recorded at add time; -1 means no such child yet.
   */
  private int datafield = -1;
  private int type = -1;


  /**
   * Constructor
   * @param parent   the parent node
   */
  public RtfFieldInstance(RtfNode parent) {
    super(parent);
  }

  /** {@inheritDoc} */
  @Override
  public void accept(RtfEntityVisitor rtfEntityVisitor) throws IOException {
    rtfEntityVisitor.visit(this);
  }

  /** {@inheritDoc} */
  @Override
  public void add(RtfStructure child) {
    if (child instanceof RtfDataField) {
      // Taken before super.add, so size() equals the index the new child will have.
      datafield = this.size();
    }
    if (child instanceof RtfFieldType) {
      type = this.size();
    }
    super.add(child);
  }

  /**
   * Get the type of field
   * @return the type
   */
  public RtfFieldType getType() {
    // If no field type was added, type is -1 and the lookup is at index -1.
    return (RtfFieldType) get(type);
  }

  /**
   * Has a datafield ?
   * @return true if it has
   */
  public boolean hasDatafield() {
   // True once any datafield child was added; removals do not reset it.
   return datafield > -1;
  }
}
