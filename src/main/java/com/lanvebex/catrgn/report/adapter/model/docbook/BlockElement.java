package com.lanvebex.catrgn.report.adapter.model.docbook;

/**
 * Block level element.
 */
public interface BlockElement extends Element {
  
}
