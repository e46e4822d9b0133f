/*
 * Marker combining TextContainer and InlineElement, adding no members of its own.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook;

public interface InlineTextContainer extends TextContainer, InlineElement {
}
