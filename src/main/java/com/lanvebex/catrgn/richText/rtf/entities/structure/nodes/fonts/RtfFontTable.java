/*
 * A font table node that holds its parent through RtfIndexTable and, when visited, hands itself to
 * the visitor's font-table method.
 */
package com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.fonts;

import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfIndexTable;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;

/**
 * The font table node
 */
public class RtfFontTable extends  RtfIndexTable {


  /**
   * Constructor
   * @param parent   the parent node
   */
  public RtfFontTable(RtfNode parent) {
    super(parent);
  }

  /** {@inheritDoc} */
  @Override
  public void accept(RtfEntityVisitor rtfEntityVisitor) throws IOException {
    // Because this is statically an RtfFontTable here, Java overload resolution picks the
    // visitor's font-table visit method.
    rtfEntityVisitor.visit(this);
  }

}
