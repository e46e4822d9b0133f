/*
 * Text leaf that is always built without a parent, so it never joins a node on construction.
 */
package com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData;

import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;

import java.io.IOException;

/**
 * Text to add before the main destination. 
 */
public class RtfTextBefore extends RtfPcData {

	public RtfTextBefore() {
		// A null parent skips the parent.add registration.
		super(null);
	}

	/** {@inheritDoc} */
	@Override
	public void accept(RtfEntityVisitor visitor) throws IOException {
		visitor.visit(this);
	}
}
