package com.lanvebex.catrgn.richText.rtf.entities.structure.leaves;

import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;

/**
 * A drawing object in a raw RTF document.
 * <p>
 * 
 */
public class RtfDrawingObject extends RtfLeaf {

	/**
	 * Constructor.
	 * 
	 * @param parent
	 *            The parent of this structure. May be null.
	 */
	public RtfDrawingObject(RtfNode parent) {
		// A null parent leaves the object as a root; otherwise it is added to the parent.
		super(parent);
	}

	/** {@inheritDoc} */
	@Override
	public void accept(RtfEntityVisitor visitor) throws IOException {
		// Double dispatch: picks the visitor overload for drawing objects.
		visitor.visit(this);
	}

}
