package com.lanvebex.catrgn.report.modeller.documentmodel.structure;

import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentModelVisitor;

/**
 * Document model element that represents a DocBook body cell and delegates the management to its 
 * ancestor, cell.
 * 
 * @see BodyRow
 *
 */
public class BodyCell extends Cell {
	private static final long serialVersionUID = -3978688359879134935L;

	public BodyCell() {
		// The element name passed to Cell is "cell", shared with HeaderCell's parent class but not
		// its own name.
		super("cell");
	}

	@Override public void accept(DocumentModelVisitor visitor) {
		visitor.visit(this);
	}
}
