/*
 * Text leaf for document comments, built and filled like the other RtfPcData leaves but visited
 * separately.
 */
package com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData;

import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;

/**
 * The document comments.
 * <p>
 * 
 */
public class RtfDocumentComments extends RtfPcData {

	public RtfDocumentComments(RtfNode _parentNode) {
		// A non-null parent adds this leaf to its children straight away.
		super(_parentNode);
	}

	/** {@inheritDoc} */
	@Override
	public void accept(RtfEntityVisitor visitor) throws IOException {
		visitor.visit(this);
	}

}
