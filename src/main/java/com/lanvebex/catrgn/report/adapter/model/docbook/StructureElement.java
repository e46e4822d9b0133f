/*
 * Marker interface for structural elements such as Section, with no members.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook;

public interface StructureElement extends Element {
}
