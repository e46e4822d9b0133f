package com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.headersfooters;

import com.lanvebex.catrgn.richText.rtf.RtfException;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntity;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;

/**
 * A header or footer node
 */
public class RtfHeaderFooter extends RtfNode {

  /**
   * Footer
   */
  public static final String FOOTER  = "footer";
  /**
   * Footer on the right
   */
  public static final String FOOTER_RIGHT = "footerRight";
  /**
   * Footer on the left
   */
  public static final String FOOTER_LEFT = "footerLeft";
  /**
   * The first footer
   */
  public static final String FOOTER_FIRST = "footerFirst";
  /**
   * Header
   */
  public static final String HEADER = "header";
  /**
   * Header on the left
   */
  public static final String HEADER_LEFT = "headerLeft";
  /**
   * Header on the right
   */
  public static final String HEADER_RIGHT = "headerRight";
  /**
   * The first header
   */
  public static final String HEADER_FIRST = "headerFirst";

  /**
   * Expected to hold one of the constants above; null until setLocation is called.
   */
  private String location;

  /**
   * Constructor
   * @param parent   the parent node
   */
  public RtfHeaderFooter(RtfNode parent) {
    // The location is not set here and stays null until setLocation is called.
    super(parent);
  }


  /** {@inheritDoc} */
  @Override
  public void accept(RtfEntityVisitor rtfEntityVisitor) throws IOException {
    // Dispatches to the header-or-footer overload of the visitor.
    rtfEntityVisitor.visit(this);
  }

  @Override
  protected void copyAttributes(RtfEntity cloned) throws RtfException {
    ((RtfHeaderFooter) cloned).location = location;
  }

  /**
   * Get the location of the header or footer
   * @return the location
   */
  public String getLocation() {
    // May be null if the location was never set.
    return location;
  }

	/**
	 * Set the location of the header or footer
	 * @param location footer location
	 */
	public void setLocation(String location) {
		this.location = location;
	}


}
