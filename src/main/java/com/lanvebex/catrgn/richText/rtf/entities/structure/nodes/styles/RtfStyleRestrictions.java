package com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.styles;

import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;

/**
 * The <code>RtfStyleRestrictions</code> entity. A tree inner node.
 * 
 */
public class RtfStyleRestrictions extends RtfNode {
	/**
	 * Construct an instance of the RtfStyleRestrictions entity.
	 * 
	 * @param parent the parent node
	 * 
	 */
	protected RtfStyleRestrictions(RtfNode parent) {
		// Only this package or subclasses construct it; the base class keeps the parent.
		super(parent);
	}

	/**
	 * @see RtfEntity
	 */
	@Override
	public void accept(RtfEntityVisitor visitor) throws IOException {
		// Dispatches to the visitor overload for style restrictions.
		visitor.visit(this);
	}
}
