/*
 * Annotation leaf with no data of its own; it exists so visitors can single it out.
 */
package com.lanvebex.catrgn.richText.rtf.entities.structure.leaves;

import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;

/**
 * An annotation in a raw RTF document.
 * <p>
 * 
 */
public class RtfAnnotation extends RtfLeaf {

	public RtfAnnotation(RtfNode parentNode) {
		// A non-null parent gets this leaf added as a child.
		super(parentNode);
	}

	/** {@inheritDoc} */
	@Override
	public void accept(RtfEntityVisitor visitor) throws IOException {
		visitor.visit(this);
	}

}
