package com.lanvebex.catrgn.richText.rtf.entities.structure.leaves;

import com.lanvebex.catrgn.richText.rtf.entities.RtfEntity;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;

/**
 * A picture in a raw RTF document.
 * <p>
 * 
 */
public class RtfPicture extends RtfLeaf {

	/**
	 * Sizes start at zero until set; no unit or range is enforced here.
	 */
	private int currentHeight;

	private int currentWidth;

	private String data;

	/**
	 * Initial and current sizes are kept apart so both are carried through a copy.
	 */
	private int initialHeight;
	private int initialWidth;

	private String type;

	/**
	 * Constructor.
	 * 
	 * @param parent
	 *            The parent of this structure. May be null.
	 */
	public RtfPicture(RtfNode parent) {
		super(parent);
		// Empty rather than null, so a new picture's data and type can be read without a null
		// check.
		data = "";
		type = "";
	}

	/** {@inheritDoc} */
	@Override
	public void accept(RtfEntityVisitor visitor) throws IOException {
		visitor.visit(this);
	}

	/** {@inheritDoc} */
	@Override
	protected void copyAttributes(RtfEntity _newStructure) {
		// The cast holds because copy creates the new instance from this object's own class.
		RtfPicture copy = (RtfPicture) _newStructure;
		copy.currentHeight = currentHeight;
		copy.currentWidth = currentWidth;
		// Strings are immutable, so sharing the reference between original and copy is harmless.
		copy.data = data;
		copy.initialHeight = initialHeight;
		copy.initialWidth = initialWidth;
		copy.type = type;
	}

	/**
	 * @return the currentHeight
	 */
	public int getCurrentHeight() {
		return this.currentHeight;
	}

	/**
	 * @return the currentWidth
	 */
	public int getCurrentWidth() {
		return this.currentWidth;
	}

	/**
	 * @return the data
	 */
	public String getData() {
		return this.data;
	}

	/**
	 * @return the initialHeight
	 */
	public int getInitialHeight() {
		return this.initialHeight;
	}

	/**
	 * @return the initialWidth
	 */
	public int getInitialWidth() {
		return this.initialWidth;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return this.type;
	}

	/**
	 * @param currentHeight
	 *            the currentHeight to set
	 */
	public void setCurrentHeight(int currentHeight) {
		this.currentHeight = currentHeight;
	}

	/**
	 * @param currentWidth
	 *            the currentWidth to set
	 */
	public void setCurrentWidth(int currentWidth) {
		this.currentWidth = currentWidth;
	}

	/**
	 * @param data
	 *            the data to set
	 */
	public void setData(String data) {
		this.data = data;
	}

	/**
	 * @param initialHeight
	 *            the initialHeight to set
	 */
	public void setInitialHeight(int initialHeight) {
		this.initialHeight = initialHeight;
	}

	/**
	 * @param initialWidth
	 *            the initialWidth to set
	 */
	public void setInitialWidth(int initialWidth) {
		this.initialWidth = initialWidth;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

}
