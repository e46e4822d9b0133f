/*
 * Text leaf for a field type, flagged for removal, so each use of it draws a compiler warning.
 */
package com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData;

import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;

/**
 * A field type.
 * <p>
 * 
 * @deprecated Scheduled for removal.
 */
@Deprecated(forRemoval = true)
public class RtfFieldType extends RtfPcData {

	public RtfFieldType(RtfNode parentNode) {
		super(parentNode);
	}

	/** {@inheritDoc} */
	@Override
	public void accept(RtfEntityVisitor visitor) throws IOException {
		// Dispatches to the visitor overload taking this class.
		visitor.visit(this);
	}

}
