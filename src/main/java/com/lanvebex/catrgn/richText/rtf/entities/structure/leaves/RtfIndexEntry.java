/*
 * Index entry leaf without attributes; its only behaviour is visitor dispatch and parent
 * registration on construction.
 */
package com.lanvebex.catrgn.richText.rtf.entities.structure.leaves;

import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;

/**
 * An index entry in an RTF document.
 * <p>
 * 
 */
public class RtfIndexEntry extends RtfLeaf {

	/**
	 * Parent may be null, leaving the entry detached.
	 */
	public RtfIndexEntry(RtfNode parentNode) {
		super(parentNode);
	}

	/** {@inheritDoc} */
	@Override
	public void accept(RtfEntityVisitor visitor) throws IOException {
		visitor.visit(this);
	}

}
