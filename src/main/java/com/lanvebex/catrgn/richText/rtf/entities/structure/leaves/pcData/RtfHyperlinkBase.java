/*
 * Text leaf holding the hyperlink base string, appended to piece by piece and read back through
 * getData.
 */
package com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData;

import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;

/**
 * The hyperlink base.
 * <p>
 * 
 */
public class RtfHyperlinkBase extends RtfPcData {

	/**
	 * Parent may be null; otherwise this leaf joins its children.
	 */
	public RtfHyperlinkBase(RtfNode _parentNode) {
		super(_parentNode);
	}

	/** {@inheritDoc} */
	@Override
	public void accept(RtfEntityVisitor visitor) throws IOException {
		visitor.visit(this);
	}

}
