/*
 * Bookmark leaf carrying no attributes, so a copy of it keeps only its type and parent.
 */
package com.lanvebex.catrgn.richText.rtf.entities.structure.leaves;

import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;

/**
 * An RTF bookmark.
 * <p>
 * 
 */
public class RtfBookmark extends RtfLeaf {

	public RtfBookmark(RtfNode parentNode) {
		super(parentNode);
	}

	/** {@inheritDoc} */
	@Override
	public void accept(RtfEntityVisitor visitor) throws IOException {
		// The static type of this selects the bookmark overload.
		visitor.visit(this);
	}

}
