/*
 * A table node for list overrides. Its indexing comes from RtfIndexTable, and it adds only the
 * visitor dispatch.
 */
package com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.lists;

import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfIndexTable;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;

/**
 * Represents a structure of type list override table
 */
public class RtfListOverrideTable extends RtfIndexTable {
	
	public RtfListOverrideTable(RtfNode parent) {
		super(parent);
	}

	@Override
	public void accept(RtfEntityVisitor visitor) throws IOException {
		// Because this has the static type RtfListOverrideTable here, the visit overload for that
		// type is chosen.
		visitor.visit(this);
	}
	
}
