package com.lanvebex.catrgn.richText.rtf.entities.structure.nodes;

import com.lanvebex.catrgn.richText.rtf.RtfException;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntity;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.properties.RtfSectionProperties;
import com.lanvebex.catrgn.richText.rtf.entities.structure.RtfStructure;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.headersfooters.RtfHeadersFooters;

import java.io.IOException;

/**
 * A section node
 */
public class RtfSection extends RtfNode {

  /**
   * Index of the last headers-and-footers child added, or -1 while there is none.
   */
  private int headersFooters = -1;
  private RtfSectionProperties sectionProperties;

  /**
   * Constructor
   * @param parent   the parent node
   */
  public RtfSection(RtfNode parent) {
    super(parent);
  }

  /**
   * Constructor with section properties, which are copied
   * @param parent   the parent node
   * @param sectionProperties   properties of the section
   */
  public RtfSection(RtfNode parent, RtfSectionProperties sectionProperties) throws RtfException {
    this(parent);
    // The section keeps its own copy, owned by this node, so later edits to the caller's
    // properties do not reach it.
    this.sectionProperties = (RtfSectionProperties) sectionProperties.copy(this);
  }

  /** {@inheritDoc} */
  @Override
  public void accept(RtfEntityVisitor rtfEntityVisitor) throws IOException {
    rtfEntityVisitor.visit(this);
  }

  @Override
  public void add(RtfStructure child) {
    if (child instanceof RtfHeadersFooters) {
      // Recorded before super.add, so size() is still the index the child is about to take.
      headersFooters = this.size();
    }
    super.add(child);
  }

  @Override
  public void remove(RtfStructure child) {
    int index = -1;
    for (int i = 0; i < this.size(); i++) {
      if (get(i) == child) {
        index = i;
        break;
      }
    }
    super.remove(child);
    // If the recorded child itself was removed there is none left; if an earlier child was
    // removed, the recorded index is moved back by one.
    if (index > -1 && index == headersFooters) {
      headersFooters = -1;
    } else if (index > -1 && index < headersFooters) {
      headersFooters--;
    }
  }

  @Override
  protected void copyAttributes(RtfEntity cloned) throws RtfException {
    if (sectionProperties != null) {
      ((RtfSection) cloned).sectionProperties = (RtfSectionProperties) sectionProperties.copy(cloned);
    }
  }

  /**
   * Returns null when no headers-and-footers child was added; otherwise casts the child at the
   * recorded index.
   */
  public RtfHeadersFooters getHeadersFooters() {
    RtfHeadersFooters hf = null;
    if (headersFooters > -1) {
      hf = (RtfHeadersFooters) get(headersFooters);
    }
    return hf;
  }

  public RtfSectionProperties getSectionProperties() {
    return sectionProperties;
  }
}
