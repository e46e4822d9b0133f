package com.lanvebex.catrgn.report.adapter.mediaobject.xreflayer;

/**
 * Anchor of an internal link.
 */
public class Anchor {
  /**
   * Holds the given id and rectangle array as passed, without checking or copying them.
   */
  public final String     id;
  /**
   * Rectangle in points.
   * [left top right bottom]
   */
  public final float[]    rectangle;
  
  public Anchor(String id, float[] rectangle) {
    this.id= id;
    this.rectangle= rectangle;
  }
}
