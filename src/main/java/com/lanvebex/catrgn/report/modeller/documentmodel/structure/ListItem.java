/*
 * Models a list item that may hold paragraphs, nested lists and any Context or Loop that passes
 * acceptGrandChildren. A newly initialised item starts with one empty paragraph.
 */
package com.lanvebex.catrgn.report.modeller.documentmodel.structure;

import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentElement;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentModelVisitor;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.method.Loop;

/**
 * List item internal representation.
 *
 * 
 * 
 */
public class ListItem extends Structure {
	private static final long serialVersionUID = -2776519172135610617L;

	public ListItem() {
		super("listitem");
	}

	@Override
	public void accept(DocumentModelVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public boolean acceptChild(DocumentElement child) {
		return super.acceptChild(child) || child instanceof List
				|| ((child instanceof Context || child instanceof Loop) && acceptGrandChildren(child)) || child instanceof Paragraph;
	}

	@Override
	public void initializeNewInstance() {
		// The paragraph is created and initialised around the superclass step, then placed first
		// among the children.
		Paragraph paragraph = new Paragraph();
		super.initializeNewInstance();
		paragraph.initializeNewInstance();
		addChild(0, paragraph);
	}
}
