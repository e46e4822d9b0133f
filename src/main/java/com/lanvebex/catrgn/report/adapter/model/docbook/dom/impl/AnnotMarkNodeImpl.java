/*
 * Tree node for a single-point annotation mark. It wraps an AnnotMark that is either supplied
 * directly or built from an id.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook.dom.impl;

import com.lanvebex.catrgn.report.adapter.model.docbook.AnnotMark;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.AnnotMarkNode;

public class AnnotMarkNodeImpl extends NodeImpl implements AnnotMarkNode {

	final AnnotMark annot;

	protected AnnotMarkNodeImpl(int id) {
		this(new AnnotMark(id));
	}

	public AnnotMarkNodeImpl(AnnotMark annot) {
		this.annot = annot;
	}

	@Override
	public AnnotMark getMark() {
		return annot;
	}

	@Override
	public String toString() {
		// The label is taken from the wrapped mark's id.
		return "AnnotationMarkNode " + annot.id;
	}

}
