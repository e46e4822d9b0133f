/*
 * Text leaf for general text, using the RtfPcData string and its own visitor overload.
 */
package com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData;

import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;

/**
 * Text.
 * <p>
 * 
 */
public class RtfText extends RtfPcData {

	public RtfText(RtfNode _parentNode) {
		// Adds this leaf to a non-null parent.
		super(_parentNode);
	}

	/** {@inheritDoc} */
	@Override
	public void accept(RtfEntityVisitor visitor) throws IOException {
		visitor.visit(this);
	}

}
