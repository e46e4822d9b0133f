/*
 * Tree node that holds an Annotation. The id-and-printable constructor builds the Annotation
 * itself, so callers need not create one first.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook.dom.impl;

import com.lanvebex.catrgn.report.adapter.SimpleDocBookInterface;
import com.lanvebex.catrgn.report.adapter.model.docbook.Annotation;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.AnnotationNode;

public class AnnotationNodeImpl extends NodeImpl implements AnnotationNode {

	final Annotation annot;

	/**
	 * Both constructors are protected, so instances come from this package or subclasses rather
	 * than from arbitrary callers.
	 */
	protected AnnotationNodeImpl(int id, SimpleDocBookInterface.Printable printable) {
		this(new Annotation(id, printable));
	}

	protected AnnotationNodeImpl(Annotation annot) {
		this.annot = annot;
	}

	@Override
	public Annotation getAnnotation() {
		return annot;
	}

	@Override
	public String toString() {
		return "AnnotationNode " + annot.id;
	}

}
