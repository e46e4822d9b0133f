package com.lanvebex.catrgn.report.adapter.model.docbook;

/**
 * Base class for annotation mark. This allows to interleave original text with annotation
 * marks.
 */
public class AnnotMark {
  /**
   * The id pairs an AnnotMarkBegin with its AnnotMarkEnd, and with the Annotation that has the
   * same id.
   */
  public int id;
  
  public AnnotMark(int id) {
    this.id= id;
  }
}
