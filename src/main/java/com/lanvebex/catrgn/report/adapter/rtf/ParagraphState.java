package com.lanvebex.catrgn.report.adapter.rtf;

import com.lanvebex.catrgn.report.adapter.model.docbook.Element;
import com.lanvebex.catrgn.report.adapter.model.docbook.Entry;

/**
 * State of a paragraph while writing RTF. States are kept on a stack ({@link #stack}) and form
 * a hierarchy ({@link #parent}, {@link #last} child).
 */
class ParagraphState {
	/** The state below on the stack; null at the bottom. */
	final ParagraphState stack;
	/** The parent state; null for a root state. */
	final ParagraphState parent;
	/** The last child state created for this state. */
	ParagraphState last = null;
	/** The DocBook element that created this state; null for a root state. */
	final Element element;
	/** True while this state and its children wrote no text. */
	boolean isEmpty = true;
	/** True once the paragraph of this state has been ended. */
	boolean isClosed = false;

	/**
	 * Only records the links; the parent's last field is not updated here.
	 */
	ParagraphState(ParagraphState stack, ParagraphState parent, Element element) {
		this.stack = stack;
		this.parent = parent;
		this.element = element;
	}

	boolean isRoot() {
		// Root is decided by the parent link alone, not by position on the stack.
		return parent == null;
	}

	/** True for the state of a table entry. */
	boolean isEntry() {
		// Root states have a null element, and instanceof is false for null, so they are never
		// entries.
		return element instanceof Entry;
	}
}
