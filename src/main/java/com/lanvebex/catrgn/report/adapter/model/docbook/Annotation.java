package com.lanvebex.catrgn.report.adapter.model.docbook;

import com.lanvebex.catrgn.report.adapter.SimpleDocBookInterface;

/**
 * Annotation with an id and a description, which can be any Printable.
 */
public class Annotation {
  /**
   * Links this annotation to AnnotMarkBegin and AnnotMarkEnd marks that carry the same id.
   */
  public int id;
  public SimpleDocBookInterface.Printable description;
  
  public Annotation() {}
  
  public Annotation(int id, SimpleDocBookInterface.Printable description) {
    this.id= id;
    this.description= description;
  }
}
