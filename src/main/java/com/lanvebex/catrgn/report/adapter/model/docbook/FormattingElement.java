/*
 * Marker for inline formatting containers such as Literal, Subscript and Superscript.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook;

public interface FormattingElement extends InlineTextContainer {
}
