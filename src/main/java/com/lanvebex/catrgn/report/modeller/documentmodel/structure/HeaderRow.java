package com.lanvebex.catrgn.report.modeller.documentmodel.structure;

import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentElement;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentModelVisitor;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.method.Loop;

/**
 * Document model element that represents a DocBook header row and delegates the management to its 
 * ancestor class, row.
 * 
 * @see HeaderCell
 *
 */
public class HeaderRow extends Row {
	private static final long serialVersionUID = -4704724643236270112L;

	public HeaderRow() {
		super("titleRow");
	}

	@Override
	public void accept(DocumentModelVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public boolean acceptChild(DocumentElement child) {
		// Header rows take header cells only, or a Context or Loop whose own children would also
		// fit in this row.
		return child instanceof HeaderCell || ((child instanceof Context || child instanceof Loop) && acceptGrandChildren(child));
	}

	@Override
	public HeaderCell createNewChildCell() {
		HeaderCell cell = new HeaderCell();
		cell.initializeNewInstance();
		return cell;
	}

}
