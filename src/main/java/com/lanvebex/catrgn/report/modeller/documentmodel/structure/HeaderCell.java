package com.lanvebex.catrgn.report.modeller.documentmodel.structure;

import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentModelVisitor;

/**
 * Document model element that represents a DocBook header cell and delegates the management to its 
 * ancestor class, cell.
 * 
 * @see HeaderRow
 *
 */
public class HeaderCell extends Cell {
	private static final long serialVersionUID = 7676952346820187446L;

	public HeaderCell() {
		// Header cells use the element name "columnTitle" rather than "cell".
		super("columnTitle");
	}

	@Override public void accept(DocumentModelVisitor visitor) {
		visitor.visit(this);
	}
}
