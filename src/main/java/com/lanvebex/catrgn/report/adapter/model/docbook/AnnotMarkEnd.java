/*
 * Marks where the annotation with this id ends; adds nothing beyond AnnotMark.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook;

public class AnnotMarkEnd extends AnnotMark {
  
  public AnnotMarkEnd(int id) {
    super(id);
  }
}
