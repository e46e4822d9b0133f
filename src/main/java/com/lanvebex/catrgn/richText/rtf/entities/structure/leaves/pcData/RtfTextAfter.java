package com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData;

import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;

import java.io.IOException;

/**
 * Text to add after the main destination. 
 */
public class RtfTextAfter extends RtfPcData {

	public RtfTextAfter() {
		// Always created without a parent, so it stays a root.
		super(null);
	}

	/** {@inheritDoc} */
	@Override
	public void accept(RtfEntityVisitor visitor) throws IOException {
		// Double dispatch: picks the visitor overload for trailing text.
		visitor.visit(this);
	}
}
