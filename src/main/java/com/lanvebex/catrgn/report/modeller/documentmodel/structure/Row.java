/*
 * Abstract table row that builds its cells through createNewChildCell and starts with two
 * initialised cells. It can find its enclosing table and reports whether any direct child is a
 * Context or Loop.
 */
package com.lanvebex.catrgn.report.modeller.documentmodel.structure;

import com.lanvebex.catrgn.report.modeller.documentmodel.AbstractObject;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.method.Loop;

/**
 * Table row abstraction.
 *
 * 
 * 
 */
public abstract class Row extends Structure {
	private static final long serialVersionUID = 218622422179028307L;

	public static final Row getParentRow(AbstractObject obj) {
		// Returns null when no ancestor is a row.
		return (Row) obj.findParent(candidate -> candidate instanceof Row).orElse(null);
	}

	public Row(String name) {
		super(name);
	}

	public abstract Cell createNewChildCell();

	public Table getParentTable() {
	    AbstractObject parent = this.getParent();
	    // Walks up the parents until a Table is found; returns null if none is.
	    while (parent != null && !(parent instanceof Table)) {
	        parent = parent.getParent();
	    }
		return (Table) parent;
	}

	public boolean hasDynamicColumns() {
		return getChildren().stream().anyMatch(child -> child instanceof Context || child instanceof Loop);
	}

	@Override
	public void initializeNewInstance() {
		Cell cell0 = createNewChildCell();
		Cell cell1 = createNewChildCell();
		// Both cells are created before the superclass step, inserted at positions 0 and 1, and
		// only then initialised, so each is attached to the row when its own initialisation runs.
		super.initializeNewInstance();
		addChild(0, cell0);
		addChild(1, cell1);
		cell0.initializeNewInstance();
		cell1.initializeNewInstance();
	}

}
