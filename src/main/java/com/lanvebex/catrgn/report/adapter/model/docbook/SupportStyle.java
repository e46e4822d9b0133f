/*
 * Lets code read an element's style name without knowing its concrete class.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook;

public interface SupportStyle extends Element {
   String getStyle();
}
