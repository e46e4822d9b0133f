/*
 * Marker interface for layout elements such as Multicolumn, adding no members.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook;

public interface LayoutElement extends Element {
}
