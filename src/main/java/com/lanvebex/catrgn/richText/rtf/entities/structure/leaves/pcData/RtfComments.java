/*
 * Text leaf for comments, sharing all string handling with RtfPcData and adding only its own
 * visitor dispatch.
 */
package com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData;

import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;

/**
 * Comments.
 * <p>
 * 
 */
public class RtfComments extends RtfPcData {

	/**
	 * A null parent means the node is not attached anywhere.
	 */
	public RtfComments(RtfNode _parentNode) {
		super(_parentNode);
	}

	/** {@inheritDoc} */
	@Override
	public void accept(RtfEntityVisitor visitor) throws IOException {
		visitor.visit(this);
	}
}
