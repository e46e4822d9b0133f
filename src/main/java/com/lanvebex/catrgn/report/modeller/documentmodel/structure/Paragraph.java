/*
 * Models a paragraph holding inline content on top of what the superclass accepts: anchors,
 * hyperlinks, non-loop data and any Context or Loop that passes acceptGrandChildren.
 */
package com.lanvebex.catrgn.report.modeller.documentmodel.structure;

import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentElement;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentModelVisitor;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.Data;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.method.Loop;

/**
 * Paragraph internal representation.
 *
 * 
 *
 */
public class Paragraph extends Structure {
	private static final long serialVersionUID = -1670882689393379152L;

	public Paragraph() {
		super("paragraph");
	}

	@Override
	public void accept(DocumentModelVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public boolean acceptChild(DocumentElement child) {
		// A Loop is never taken as plain data here; like a Context, it must pass the
		// acceptGrandChildren check.
		return super.acceptChild(child) || child instanceof Anchor || (child instanceof Data && !(child instanceof Loop))
				|| ((child instanceof Context || child instanceof Loop) && acceptGrandChildren(child)) || (child instanceof Hyperlink);
	}
}
