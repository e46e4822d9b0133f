/*
 * A node for an object's result. It keeps an int code that tells which TYPE_ format the result is
 * in. copyAttributes copies only that code.
 */
package com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.objects;

import com.lanvebex.catrgn.richText.rtf.RtfException;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntity;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;

/**
 * Represents a structure of type object result
 */
public class RtfObjectResult extends RtfNode {
	
	public final static int	TYPE_BMP	= 0;
	public final static int	TYPE_HTML	= 1;
	public final static int	TYPE_RTF	= 2;
	public final static int	TYPE_TXT	= 3;
	public final static int	TYPE_WMF	= 4;
	
	/**
	 * Starts at 0, which is equal to TYPE_BMP, so a result whose type was never set reads as bmp.
	 */
	private int	type;
	
	public RtfObjectResult(RtfNode parent) {
		super(parent);
	}

	@Override
	public void accept(RtfEntityVisitor visitor) throws IOException {
		visitor.visit(this);
	}
	
	@Override
	protected void copyAttributes(RtfEntity copy) throws RtfException {
		((RtfObjectResult) copy).type = type;
	}

	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
}
