/*
 * Text leaf for a manager entry; it adds nothing to RtfPcData beyond its visitor dispatch.
 */
package com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData;

import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;

/**
 * A manager.
 * <p>
 * 
 */
public class RtfManager extends RtfPcData {

	/**
	 * Registers itself with a non-null parent on construction.
	 */
	public RtfManager(RtfNode _parentNode) {
		super(_parentNode);
	}

	/** {@inheritDoc} */
	@Override
	public void accept(RtfEntityVisitor visitor) throws IOException {
		visitor.visit(this);
	}
}
