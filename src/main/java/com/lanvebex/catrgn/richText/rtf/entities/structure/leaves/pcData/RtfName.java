/*
 * Text leaf holding a name, starting empty and growing with each append call.
 */
package com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData;

import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;

/**
 * A name.
 * <p>
 * 
 */
public class RtfName extends RtfPcData {

	public RtfName(RtfNode _parentNode) {
		super(_parentNode);
	}

	/** {@inheritDoc} */
	@Override
	public void accept(RtfEntityVisitor visitor) throws IOException {
		// The name overload of the visitor is picked at compile time.
		visitor.visit(this);
	}

}
