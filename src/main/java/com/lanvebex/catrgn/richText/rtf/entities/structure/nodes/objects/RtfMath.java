/*
 * A math node that records whether any RtfObject has been added as a child. Children go in through
 * add, which hands them to RtfNode and then updates the flag.
 */
package com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.objects;

import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.RtfStructure;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;

/**
 * Represents a structure of type math
 */
public class RtfMath extends RtfNode {
	
	/**
	 * Becomes true on the first RtfObject child added through add; nothing shown here sets it back
	 * to false.
	 */
	private boolean	containsObject;
	
	public RtfMath(RtfNode parent) {
		super(parent);
	}
	
	@Override
	public void accept(RtfEntityVisitor visitor) throws IOException {
		visitor.visit(this);
	}
	
	@Override
	public void add(RtfStructure structure) {
		// The child is stored first, and the flag is checked only after that.
		super.add(structure);
		if (structure instanceof RtfObject) {
			containsObject = true;
		}	
	}

	public boolean containsObject() {
		return containsObject;
	}
}
