/*
 * Text leaf for an object data group; the data stays a single string however much is appended.
 */
package com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData;

import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;

/**
 * Object data group.
 * <p>
 * 
 */
public class RtfObjectData extends RtfPcData {

	public RtfObjectData(RtfNode _parentNode) {
		super(_parentNode);
	}

	/** {@inheritDoc} */
	@Override
	public void accept(RtfEntityVisitor visitor) throws IOException {
		// Routes to the visitor overload taking this type.
		visitor.visit(this);
	}

}
