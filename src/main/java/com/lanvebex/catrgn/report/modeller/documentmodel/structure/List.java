/*
 * Models a list whose items are ListItems, held directly or inside a Context or Loop that passes
 * acceptGrandChildren. Flags record numbering and whether the list is dropped when empty. A new
 * instance starts with one initialised item, and getParentList finds the nearest enclosing list of
 * any element.
 */
package com.lanvebex.catrgn.report.modeller.documentmodel.structure;

import com.lanvebex.catrgn.report.modeller.documentmodel.AbstractObject;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentElement;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentModelVisitor;
import com.lanvebex.catrgn.report.modeller.documentmodel.IgnorableEmptyElement;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.method.Loop;

/**
 * List internal representation.
 *
 * 
 * 
 */
public class List extends Structure implements IgnorableEmptyElement {
	private static final long serialVersionUID = -647010445362573091L;

	public static List getParentList(AbstractObject element) {
		// Returns null rather than an empty Optional when no ancestor is a list.
		return (List) element.findParent(candidate -> candidate instanceof List).orElse(null);
	}

	private boolean ignoreIfEmpty;
	private boolean numbered;

	public List() {
		super("itemizedlist");
	}

	@Override
	public void accept(DocumentModelVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public boolean acceptChild(DocumentElement child) {
		return super.acceptChild(child) || child instanceof ListItem
				|| ((child instanceof Context || child instanceof Loop) && acceptGrandChildren(child));
	}

	@Override protected void copyProperties(DocumentElement target) {
		// Both the ignore-if-empty and the numbered flags are copied.
		super.copyProperties(target);
		((List) target).setIgnoreIfEmpty(this.ignoreIfEmpty);
		((List) target).setNumbered(this.numbered);
	}

	@Override
	public void initializeNewInstance() {
		// The default item is created before the superclass initialisation but added only after it
		// has run.
		final ListItem item = new ListItem();
		super.initializeNewInstance();
		item.initializeNewInstance();
		// Inserted at position 0. Since ListItem adds its own paragraph, a fresh list holds one
		// item containing one empty paragraph.
		addChild(0, item);
	}

	@Override
	public boolean isIgnoredIfEmpty() {
		return ignoreIfEmpty;
	}

	public boolean isNumbered() {
		return numbered;
	}

	@Override
	public void setIgnoreIfEmpty(boolean ignoreIfEmpty) {
		this.ignoreIfEmpty = ignoreIfEmpty;
	}

	public void setNumbered(boolean numbered) {
		this.numbered = numbered;
	}

}
