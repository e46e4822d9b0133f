package com.lanvebex.catrgn.richText.rtf.entities.structure.leaves;

import com.lanvebex.catrgn.richText.rtf.entities.RtfEntity;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;

/**
 * A colour of the colour table; components not given are 0.
 * 
 */
public class RtfColor extends RtfLeaf {

	private int red = 0;
	private int green = 0;
	private int blue = 0;

	public RtfColor(RtfNode parent) {
		super(parent);
	}

	public void setRed(int red) {
		this.red = red;
	}

	public void setGreen(int green) {
		this.green = green;
	}

	public void setBlue(int blue) {
		this.blue = blue;
	}

	/**
	 * @return The colour as six hexadecimal digits, without "#", e.g. "ff0000" for red.
	 */
	public String toHexadecimalString() {
		// The mask keeps each part to two digits, so 256 prints as "00" and -1 as "ff". Values
		// outside 0 to 255 wrap rather than widening the string.
		return String.format("%02x%02x%02x", red & 0xFF, green & 0xFF, blue & 0xFF);
	}

	/** {@inheritDoc} */
	@Override
	protected void copyAttributes(RtfEntity newInstance) {
		// Assumes newInstance is an RtfColor. Any other type throws ClassCastException.
		final RtfColor copy = (RtfColor) newInstance;
		copy.red = red;
		copy.green = green;
		copy.blue = blue;
	}

	/** {@inheritDoc} */
	@Override
	public void accept(RtfEntityVisitor visitor) throws IOException {
		visitor.visit(this);
	}
}
