/*
 * Tree node carrying an annotation; visiting it hands the annotation to createAnnotation on the
 * interface, and type() and annotationNode() let callers recognize it without casting.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook.dom;

import com.lanvebex.catrgn.report.adapter.SimpleDocBookInterface;
import com.lanvebex.catrgn.report.adapter.model.docbook.Annotation;

import java.io.IOException;

/** An annotation in the document */

public interface AnnotationNode extends Node
{
	@Override
	default Type type() { return Type.AnnotationNode; }
	
	@Override
	default void accept(SimpleDocBookInterface sdbi) throws IOException {
		sdbi.createAnnotation(getAnnotation());
	}
	
	public Annotation getAnnotation();

	@Override
	default AnnotationNode annotationNode() { return this; }
}
