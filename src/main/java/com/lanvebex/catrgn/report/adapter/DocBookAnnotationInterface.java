/*
 * Declares the callbacks an adapter receives for annotations: one that creates an annotation from
 * its model object, and three for annotation marks, given either as a single mark or as separate
 * begin and end marks, each with its own model type.
 */
package com.lanvebex.catrgn.report.adapter;

import com.lanvebex.catrgn.report.adapter.model.docbook.AnnotMark;
import com.lanvebex.catrgn.report.adapter.model.docbook.AnnotMarkBegin;
import com.lanvebex.catrgn.report.adapter.model.docbook.AnnotMarkEnd;
import com.lanvebex.catrgn.report.adapter.model.docbook.Annotation;

import java.io.IOException;

/**
 * To be implemented by any DocBook adapter that handles annotations and annotation marks
 */
public interface DocBookAnnotationInterface {

	public void create_annotation(Annotation note) throws IOException;

	public void single_mark(AnnotMark mark) throws IOException;

	public void begin_mark(AnnotMarkBegin mark) throws IOException;

	public void end_mark(AnnotMarkEnd mark) throws IOException;

}
