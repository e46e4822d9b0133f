package com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.tablesOfContents;

import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;

/**
 * The <code>RtfTableOfContents</code> entity. A tree inner node defined according to 2.5.1 (Table Of Contents).
 * 
 */
public class RtfTableOfContents extends RtfNode {
	/**
	 * Construct an instance of the RtfTableOfContents entity.
	 * 
	 * @param parent the parent node
	 * 
	 */
	public RtfTableOfContents(RtfNode parent) {
		super(parent);
	}

	/**
	 * @see RtfEntity
	 */
	@Override
	public void accept(RtfEntityVisitor visitor) throws IOException {
		// Dispatches to the table of contents visitor overload.
		visitor.visit(this);
	}

}
