package com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.revisions;

import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;

/**
 * The {@code RtfRevisionSaveIDTable} entity. A tree inner node defined according to 2.4.11 (Save ID Table).
 * 
 * 
 */
public class RtfRevisionSaveIDTable extends RtfNode {
	/**
	 * Construct an instance of the RtfRevisionSaveIDTable entity.
	 * 
	 * @param parent the parent node
	 */
	protected RtfRevisionSaveIDTable(RtfNode parent) {
		// The parent is handed to the node base class, which keeps the tree link; this table adds
		// no state of its own.
		super(parent);
	}

	/**
	 * @see RtfEntity
	 */
	@Override
	public void accept(RtfEntityVisitor visitor) throws IOException {
		// Double dispatch: the call resolves to the visitor overload for this exact type, so a
		// subclass must override accept to get its own visit.
		visitor.visit(this);
	}
}
