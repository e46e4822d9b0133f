package com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.revisions;

import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;

/**
 * The <code>RtfRevisionTable</code> entity. A tree inner node defined according to 2.4.7 (Revision Table).
 * 
 */
public class RtfRevisionTable extends RtfNode {
	/**
	 * Construct an instance of the RtfRevisionTable entity.
	 * 
	 * @param parent the parent node
	 * 
	 */
	protected RtfRevisionTable(RtfNode parent) {
		// Only subclasses or this package may create the node; the parent link is kept by the base
		// class.
		super(parent);
	}

	/**
	 * @see RtfEntity
	 */
	@Override
	public void accept(RtfEntityVisitor visitor) throws IOException {
		// Dispatches to the visitor overload for RtfRevisionTable; IOException from the visitor
		// passes through unchanged.
		visitor.visit(this);
	}
	
}
