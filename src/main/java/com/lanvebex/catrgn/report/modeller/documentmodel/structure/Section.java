/*
 * Models a section that can nest sections and holds a title, paragraphs, lists, tables,
 * instructions other than context calls, and qualifying contexts or loops. A flag says whether it
 * is dropped when empty. A new section starts with an initialised title in the first position.
 */
package com.lanvebex.catrgn.report.modeller.documentmodel.structure;

import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentElement;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentModelVisitor;
import com.lanvebex.catrgn.report.modeller.documentmodel.IgnorableEmptyElement;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.method.Loop;
import com.lanvebex.catrgn.report.modeller.documentmodel.instruction.ContextCall;
import com.lanvebex.catrgn.report.modeller.documentmodel.instruction.Instruction;

/**
 * Main Section internal representation.
 *
 * 
 * 
 */
public class Section extends Structure implements IgnorableEmptyElement {
	private static final long serialVersionUID = 3671496488083170207L;

	private boolean ignoreIfEmpty;

	public Section() {
		super("title");
	}

	@Override
	public void accept(DocumentModelVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public boolean acceptChild(DocumentElement child) {
		// Context calls are refused even though other instructions are accepted.
		return super.acceptChild(child) || (child instanceof Instruction && !(child instanceof ContextCall)) || child instanceof List
				|| ((child instanceof Context || child instanceof Loop) && acceptGrandChildren(child)) || child instanceof Paragraph
				|| child instanceof Section || child instanceof SectionTitle || child instanceof Table;
	}

	@Override protected void copyProperties(DocumentElement target) {
		// Only the ignore-if-empty flag is copied beyond the superclass properties.
		super.copyProperties(target);
		((Section) target).setIgnoreIfEmpty(this.ignoreIfEmpty);
	}

	@Override
	public void initializeNewInstance() {
		// The title is attached at index 0 before its own initialisation runs, whereas List
		// initialises its item before adding it.
		SectionTitle title = new SectionTitle();
		super.initializeNewInstance();
		addChild(0, title);
		title.initializeNewInstance();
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
