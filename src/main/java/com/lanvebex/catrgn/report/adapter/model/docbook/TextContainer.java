/*
 * Common parent of StructureTextContainer and InlineTextContainer, adding no members.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook;

public interface TextContainer extends Element {
}
