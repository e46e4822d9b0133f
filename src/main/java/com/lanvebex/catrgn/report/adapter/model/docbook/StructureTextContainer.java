/*
 * Marker for text containers that are also blocks: Para, Subtitle and Literallayout.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook;

public interface StructureTextContainer extends TextContainer {
}
