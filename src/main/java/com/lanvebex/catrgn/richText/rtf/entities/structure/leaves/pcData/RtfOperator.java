/*
 * Text leaf for an operator entry, handled like other RtfPcData leaves but visited through its own
 * overload.
 */
package com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData;

import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;

/**
 * Operator.
 * <p>
 * 
 */
public class RtfOperator extends RtfPcData {

	/**
	 * Parent may be null, leaving the node unattached.
	 */
	public RtfOperator(RtfNode _parentNode) {
		super(_parentNode);
	}

	/** {@inheritDoc} */
	@Override
	public void accept(RtfEntityVisitor visitor) throws IOException {
		visitor.visit(this);
	}
}
