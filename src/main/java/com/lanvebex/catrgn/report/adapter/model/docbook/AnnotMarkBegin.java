/*
 * Marks where the annotation with this id begins; adds nothing beyond AnnotMark.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook;

public class AnnotMarkBegin extends AnnotMark {
  
  public AnnotMarkBegin(int id) {
    super(id);
  }
}
