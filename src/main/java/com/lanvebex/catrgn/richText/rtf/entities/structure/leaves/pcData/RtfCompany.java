/*
 * Text leaf holding a company string; copies carry the same text because copyAttributes is
 * inherited.
 */
package com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData;

import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;

/**
 * Company.
 * <p>
 * 
 */
public class RtfCompany extends RtfPcData {

	public RtfCompany(RtfNode _parentNode) {
		super(_parentNode);
	}

	/** {@inheritDoc} */
	@Override
	public void accept(RtfEntityVisitor visitor) throws IOException {
		// The compile-time type of this picks the company overload.
		visitor.visit(this);
	}
}
