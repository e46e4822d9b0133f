/*
 * Contract for elements whose editability can be read and switched.
 */
package com.lanvebex.catrgn.report.modeller.documentmodel;

public interface EditableElement {
	public boolean isEditable();
	public void setEditable(boolean editable);
}
