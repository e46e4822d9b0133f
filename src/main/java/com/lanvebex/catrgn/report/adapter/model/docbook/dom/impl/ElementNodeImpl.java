package com.lanvebex.catrgn.report.adapter.model.docbook.dom.impl;

import com.lanvebex.catrgn.report.adapter.model.docbook.Element;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.ElementNode;

/**
 * DOM node holding one DocBook element; its content is in its children.
 */
public class ElementNodeImpl extends NodeImpl implements ElementNode {

	/**
	 * Set once at construction; moving the node within the tree never changes which element it
	 * holds.
	 */
	final Element element;

	public ElementNodeImpl(Element element) {
		this.element = element;
	}

	@Override
	public Element getElement() {
		return element;
	}

	@Override
	public String toString() {
		return "ElementNode " + element;
	}
}
