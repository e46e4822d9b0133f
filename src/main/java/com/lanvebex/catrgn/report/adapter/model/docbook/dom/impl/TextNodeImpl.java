/*
 * Tree leaf carrying one run of text, fixed at construction and returned unchanged by getText.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook.dom.impl;

import com.lanvebex.catrgn.report.adapter.model.docbook.dom.TextNode;

/**
 * DOM leaf holding a run of text.
 */
public class TextNodeImpl extends NodeImpl implements TextNode {

	final String text;

	public TextNodeImpl(String text) {
		this.text = text;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public String toString() {
		// The text follows the label unquoted.
		return "TextNode " + text;
	}
}
