/*
 * A table node for lists. Its indexing comes from RtfIndexTable, and it adds only the visitor
 * dispatch.
 */
package com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.lists;

import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfIndexTable;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;

/**
 * Represents a structure of type list table
 */
public class RtfListTable extends RtfIndexTable {
	
	public RtfListTable(RtfNode parent) {
		super(parent);
	}

	@Override
	public void accept(RtfEntityVisitor visitor) throws IOException {
		// The static type of this picks the visitor overload for RtfListTable.
		visitor.visit(this);
	}
	
}
