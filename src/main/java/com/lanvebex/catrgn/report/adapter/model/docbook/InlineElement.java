/*
 * Marker interface adding no members to Element, implemented by Link and Footnote.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook;

public interface InlineElement extends Element {
}
