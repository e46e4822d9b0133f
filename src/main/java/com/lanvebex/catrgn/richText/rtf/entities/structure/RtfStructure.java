package com.lanvebex.catrgn.richText.rtf.entities.structure;

import com.lanvebex.catrgn.richText.rtf.RtfException;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntity;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

/**
 * A structure in a raw RTF document. Abstract base class.
 *
 */
public abstract class RtfStructure extends RtfEntity {

	private RtfNode parent;

	/**
	 * Constructor.
	 * 
	 * @param parent
	 *            The parent node below which the new structure is created. May be
	 *            null - in which case the structure is supposed not to have any
	 *            parent.
	 */
	public RtfStructure(RtfNode parent) {
		super();
		this.parent = parent;
		if (parent != null) {
			// The child is registered with the parent at construction, so a caller must not add it
			// again.
			parent.add(this);
		}
	}

	@Override
	abstract public void accept(RtfEntityVisitor visitor) throws IOException;

	/**
	 * Creates a copy of this structure and returns it. The copy is added below the
	 * given parent, if any, and receives the attributes of this structure.
	 * 
	 * @param parent
	 *            the parent of the structure copy. May be null.
	 * @return the copy
	 * @throws RtfException
	 *             if the operation fails
	 */
	public RtfStructure copy(RtfNode parent) throws RtfException {
		RtfStructure copy = null;
		try {
			if (parent == null)
			{
				// Copying without a parent needs a public no-argument constructor; leaf classes
				// here have none, so this path throws and surfaces as RtfException.
				copy = getClass().newInstance();
			}
			else
			{
				// Passing the parent makes the copy attach itself through the constructor, before
				// its attributes are filled in.
				copy = getClass().getConstructor(RtfNode.class).newInstance(parent);
			}
			copyAttributes(copy);
		} catch (IllegalAccessException | IllegalArgumentException | InstantiationException
				| InvocationTargetException | NoSuchMethodException e) {
			throw new RtfException("Failed to copy a RtfNode.", e);
		}
		return copy;
	}

	/**
	 * @return the parent.
	 */
	public RtfNode getParent() {
		return parent;
	}

	/**
	 * Only the back reference changes; the parent's child list is left as it was.
	 */
	public void setParent(RtfNode parent) {
		this.parent = parent;
	}

	/**
	 * Checks if this structure has no parent.
	 * 
	 * @return true if this node has no parent, false otherwise.
	 */
	public boolean isRoot() {
		return (parent == null);
	}

}
