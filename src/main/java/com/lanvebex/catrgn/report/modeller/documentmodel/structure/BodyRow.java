/*
 * Models a table body row that holds body cells, or a Context or Loop that passes
 * acceptGrandChildren. A flag says whether the row may be dropped when empty. The cells it creates
 * for a new row are body cells.
 */
package com.lanvebex.catrgn.report.modeller.documentmodel.structure;

import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentElement;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentModelVisitor;
import com.lanvebex.catrgn.report.modeller.documentmodel.IgnorableEmptyElement;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.method.Loop;

/**
 *   Document model element that represents a DocBook body row and delegates the management to its 
 *   ancestor, row.
 * 
 * @see BodyCell
 *
 */
public class BodyRow extends Row implements IgnorableEmptyElement {
	private static final long serialVersionUID = -6314123092627480109L;

	private boolean ignoreIfEmpty;

	public BodyRow() {
		super("line");
	}

	@Override
	public void accept(DocumentModelVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public boolean acceptChild(DocumentElement child) {
		// A Context or Loop is admitted only if acceptGrandChildren also returns true for it; any
		// other non-BodyCell child is refused.
		return child instanceof BodyCell || ((child instanceof Context || child instanceof Loop) && acceptGrandChildren(child));
	}

	/**
	 * The ignore-if-empty flag travels with copies of the row.
	 */
	@Override protected void copyProperties(DocumentElement target) {
		super.copyProperties(target);
		((BodyRow) target).setIgnoreIfEmpty(ignoreIfEmpty);
	}

	@Override
	public BodyCell createNewChildCell() {
		// Called by Row.initializeNewInstance to build the two default cells of a new row.
		BodyCell cell = new BodyCell();
		cell.initializeNewInstance();
		return cell;
	}

	@Override
	public boolean isIgnoredIfEmpty() {
		return ignoreIfEmpty;
	}

	@Override
	public void setIgnoreIfEmpty(boolean ignoreIfEmpty) {
		this.ignoreIfEmpty = ignoreIfEmpty;
	}

}
