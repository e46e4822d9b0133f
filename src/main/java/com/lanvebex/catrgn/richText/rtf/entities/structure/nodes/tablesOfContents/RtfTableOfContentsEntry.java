package com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.tablesOfContents;

import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;

/**
 * The <code>RtfTableOfContentsEntry</code> entity. A tree inner node defined according to 2.5.2 (Table Of Contents
 * Entry).
 * 
 */
public class RtfTableOfContentsEntry extends RtfNode {
	/**
	 * Construct an instance of the RtfTableOfContentsEntry entity.
	 * 
	 * @param parent the parent node
	 * 
	 */
	public RtfTableOfContentsEntry(RtfNode parent) {
		super(parent);
	}

	/**
	 * @see RtfEntity
	 */
	@Override
	public void accept(RtfEntityVisitor visitor) throws IOException {
		// Dispatches to the visitor overload for a single table of contents entry.
		visitor.visit(this);
	}

}
