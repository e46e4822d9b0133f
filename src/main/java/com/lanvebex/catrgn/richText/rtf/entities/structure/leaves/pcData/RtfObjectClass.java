/*
 * Text leaf for an object class group, whose accumulated string is copied with the node.
 */
package com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData;

import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;

/**
 * Object class group.
 * <p>
 * 
 */
public class RtfObjectClass extends RtfPcData {

	public RtfObjectClass(RtfNode _parentNode) {
		// A non-null parent gets this leaf added as a child.
		super(_parentNode);
	}

	/** {@inheritDoc} */
	@Override
	public void accept(RtfEntityVisitor visitor) throws IOException {
		visitor.visit(this);
	}

}
