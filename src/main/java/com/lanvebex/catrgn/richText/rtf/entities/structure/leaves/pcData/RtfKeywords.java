/*
 * Text leaf for keywords, kept as one accumulated string rather than as separate entries.
 */
package com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData;

import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;

/**
 * Keywords.
 * <p>
 * 
 */
public class RtfKeywords extends RtfPcData {

	public RtfKeywords(RtfNode _parentNode) {
		super(_parentNode);
	}

	/** {@inheritDoc} */
	@Override
	public void accept(RtfEntityVisitor visitor) throws IOException {
		// Selects the keywords overload of the visitor by the static type of this.
		visitor.visit(this);
	}

}
