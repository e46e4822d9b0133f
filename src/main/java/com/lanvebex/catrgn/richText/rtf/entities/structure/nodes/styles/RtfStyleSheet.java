package com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.styles;

import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfIndexTable;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;

/**
 * The <code>RtfStyleSheet</code> entity. A tree inner node defined according to 2.4 (Style Sheet).
 * 
 */
public class RtfStyleSheet extends RtfIndexTable {
	/**
	 * Construct an instance of the RtfStyleSheet entity.
	 * 
	 * @param parent the parent node
	 * 
	 */
	public RtfStyleSheet(RtfNode parent) {
		// Entries are looked up by index through the index-table base class.
		super(parent);
	}

	/**
	 * @see RtfEntity
	 */
	@Override
	public void accept(RtfEntityVisitor visitor) throws IOException {
		// Dispatches to the style sheet visitor overload.
		visitor.visit(this);
	}

}
