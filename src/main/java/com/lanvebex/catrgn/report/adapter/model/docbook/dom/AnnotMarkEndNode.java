/*
 * Tree node for the closing mark of an annotation range; visiting it passes the mark to endMark,
 * and type() plus annotMarkEndNode() let callers recognize it.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook.dom;

import com.lanvebex.catrgn.report.adapter.SimpleDocBookInterface;
import com.lanvebex.catrgn.report.adapter.model.docbook.AnnotMarkEnd;

import java.io.IOException;

/** End of an annotations mark */

public interface AnnotMarkEndNode extends Node
{
	@Override
	default Type type() { return Type.AnnotMarkEndNode; }
	
	@Override
	default void accept(SimpleDocBookInterface sdbi) throws IOException {
		sdbi.endMark(getEndMark());
	}
	
	public AnnotMarkEnd getEndMark();

	@Override
	default AnnotMarkEndNode annotMarkEndNode() { return this; }
}
