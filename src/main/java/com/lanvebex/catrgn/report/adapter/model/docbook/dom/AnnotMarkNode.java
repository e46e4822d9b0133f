/*
 * Tree node for a single annotation mark that is not split into begin and end; visiting it passes
 * the mark to singleMark, and type() and annotMarkNode() identify it.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook.dom;

import com.lanvebex.catrgn.report.adapter.SimpleDocBookInterface;
import com.lanvebex.catrgn.report.adapter.model.docbook.AnnotMark;

import java.io.IOException;

/** An annotations mark */

public interface AnnotMarkNode extends Node
{
	@Override
	default Type type() { return Type.AnnotMarkNode; }
	
	@Override
	default void accept(SimpleDocBookInterface sdbi) throws IOException {
		sdbi.singleMark(getMark());
	}
	
	public AnnotMark getMark();

	@Override
	default AnnotMarkNode annotMarkNode() { return this; }
}
