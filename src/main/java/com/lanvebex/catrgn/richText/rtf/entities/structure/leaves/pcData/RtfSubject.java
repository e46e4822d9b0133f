/*
 * Text leaf holding a subject string; its text starts empty and is copied along with the node.
 */
package com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData;

import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;

/**
 * The subject.
 * <p>
 * 
 */
public class RtfSubject extends RtfPcData {

	public RtfSubject(RtfNode _parentNode) {
		super(_parentNode);
	}

	/** {@inheritDoc} */
	@Override
	public void accept(RtfEntityVisitor visitor) throws IOException {
		// The static type of this selects the subject overload.
		visitor.visit(this);
	}

}
