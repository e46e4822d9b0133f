/*
 * Text leaf holding an author string, built up through the inherited append and read with getData.
 */
package com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData;

import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;

/**
 * An author.
 * <p>
 * 
 */
public class RtfAuthor extends RtfPcData {

	public RtfAuthor(RtfNode _parentNode) {
		super(_parentNode);
	}

	/** {@inheritDoc} */
	@Override
	public void accept(RtfEntityVisitor visitor) throws IOException {
		// Resolves to the visitor's author overload at compile time.
		visitor.visit(this);
	}
}
