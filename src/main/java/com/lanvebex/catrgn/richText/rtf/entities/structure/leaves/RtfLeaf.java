package com.lanvebex.catrgn.richText.rtf.entities.structure.leaves;

import com.lanvebex.catrgn.richText.rtf.entities.RtfEntity;
import com.lanvebex.catrgn.richText.rtf.entities.structure.RtfStructure;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

/**
 * A leaf in the RTF structure.
 *
 */
public abstract class RtfLeaf extends RtfStructure {

	/**
	 * 
	 * @param parent
	 *            the parent of the node. May be null.
	 */
	public RtfLeaf(RtfNode parent) {
		// Passing the parent up registers the leaf as a child when it is not null.
		super(parent);
	}

	/** {@inheritDoc} */
	@Override
	protected void copyAttributes(RtfEntity newInstance) {
		// No attributes
	}

}
