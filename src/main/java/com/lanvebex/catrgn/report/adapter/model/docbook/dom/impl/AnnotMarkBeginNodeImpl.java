/*
 * Tree node for the opening mark of an annotated range. It wraps an AnnotMarkBegin that is either
 * supplied by the caller or built here from a numeric id.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook.dom.impl;

import com.lanvebex.catrgn.report.adapter.model.docbook.AnnotMarkBegin;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.AnnotMarkBeginNode;

public class AnnotMarkBeginNodeImpl extends NodeImpl implements AnnotMarkBeginNode {

	final AnnotMarkBegin annot;

	protected AnnotMarkBeginNodeImpl(int id) {
		this(new AnnotMarkBegin(id));
	}

	public AnnotMarkBeginNodeImpl(AnnotMarkBegin annot) {
		this.annot = annot;
	}

	@Override
	public AnnotMarkBegin getBeginMark() {
		return annot;
	}

	@Override
	public String toString() {
		// The label shows the wrapped mark's id, which is how a begin node is paired with its end
		// node when debugging.
		return "AnnotationMarkBeginNode " + annot.id;
	}

}
