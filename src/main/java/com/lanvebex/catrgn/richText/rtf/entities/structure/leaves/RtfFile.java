package com.lanvebex.catrgn.richText.rtf.entities.structure.leaves;

import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;

/**
 * A file information tag in a raw RTF document.
 * 
 */
public class RtfFile extends RtfLeaf {

	public RtfFile(RtfNode parentNode) {
		// Attaches this file tag to parentNode when it is not null.
		super(parentNode);
	}

	/** {@inheritDoc} */
	@Override
	public void accept(RtfEntityVisitor visitor) throws IOException {
		// Double dispatch: picks the visitor overload for file tags.
		visitor.visit(this);
	}
}
