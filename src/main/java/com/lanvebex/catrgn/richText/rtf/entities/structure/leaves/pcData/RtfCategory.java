/*
 * Text leaf for a category; the text starts empty and is copied along with the node.
 */
package com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData;

import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;

/**
 * A category.
 * 
 */
public class RtfCategory extends RtfPcData {

	public RtfCategory(RtfNode parentNode) {
		// Registers with the parent when one is given.
		super(parentNode);
	}

	/** {@inheritDoc} */
	@Override
	public void accept(RtfEntityVisitor visitor) throws IOException {
		visitor.visit(this);
	}

}
