package com.lanvebex.catrgn.report.adapter.mediaobject.xreflayer;

/**
 * Link to website.
 */
public class Hyperlink {
  /**
   * The meaning of the points array depends on the shape value; the constructor stores all three
   * arguments as passed.
   */
  public final String     url;
  /**
   * Shape of the link.
   */
  public final Shape      shape;
  /**
   * Points in the original image coordinates.
   */
  public final float[]    points;
  
  public Hyperlink(String url, Shape shape, float[] points) {
    this.url= url;
    this.shape= shape;
    this.points= points;
  }
}
