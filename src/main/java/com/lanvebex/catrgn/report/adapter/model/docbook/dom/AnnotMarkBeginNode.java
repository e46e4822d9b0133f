/*
 * Tree node that holds the opening mark of an annotation range; when visited it passes that mark
 * to beginMark, and its type() and cast accessor identify it without instanceof checks.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook.dom;

import com.lanvebex.catrgn.report.adapter.SimpleDocBookInterface;
import com.lanvebex.catrgn.report.adapter.model.docbook.AnnotMarkBegin;

import java.io.IOException;

/** Begin of an annotations mark */

public interface AnnotMarkBeginNode extends Node
{
	@Override
	default Type type() { return Type.AnnotMarkBeginNode; }
	
	@Override
	default void accept(SimpleDocBookInterface sdbi) throws IOException {
		sdbi.beginMark(getBeginMark());
	}
	
	public AnnotMarkBegin getBeginMark();

	@Override
	default AnnotMarkBeginNode annotMarkBeginNode() { return this; }
}
