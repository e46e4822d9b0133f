package com.lanvebex.catrgn.report.adapter.mediaobject.xreflayer;

import java.util.ArrayList;
import java.util.List;

/**
 * List of xref records associated to one media object.
 */
public class XrefLayer {
  /**
   * Contains [width height] in pixels of the original image.
   */
  public final float[]   viewBox;
  /**
   * The three lists start empty and keep insertion order, and the add methods do not reject
   * duplicates or nulls.
   */
  public final List<Anchor> anchors= new ArrayList<Anchor>();
  public final List<Hyperlink> hyperlinks= new ArrayList<Hyperlink>();
  public final List<TextArea> textAreas= new ArrayList<TextArea>();
  
  /**
   * The viewBox array is stored as passed, with no check on its length or values.
   */
  public XrefLayer(float[] viewBox) {
    this.viewBox= viewBox;
  }
  
  public void addAnchor(Anchor anchor) {
    anchors.add(anchor);
  }

  public void addHyperlink(Hyperlink hl) {
    hyperlinks.add(hl);
  }
  
  public void addTextArea(TextArea ta) {
    textAreas.add(ta);
  }
}
