/*
 * Tree node for the closing mark of an annotated range. It wraps an AnnotMarkEnd that is either
 * passed in or created from an id.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook.dom.impl;

import com.lanvebex.catrgn.report.adapter.model.docbook.AnnotMarkEnd;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.AnnotMarkEndNode;

public class AnnotMarkEndNodeImpl extends NodeImpl implements AnnotMarkEndNode {

	final AnnotMarkEnd annot;

	protected AnnotMarkEndNodeImpl(int id) {
		this(new AnnotMarkEnd(id));
	}

	public AnnotMarkEndNodeImpl(AnnotMarkEnd annot) {
		this.annot = annot;
	}

	@Override
	public AnnotMarkEnd getEndMark() {
		return annot;
	}

	@Override
	public String toString() {
		// The id printed here is the one shared with the matching begin mark.
		return "AnnotationMarkEndNode " + annot.id;
	}

}
