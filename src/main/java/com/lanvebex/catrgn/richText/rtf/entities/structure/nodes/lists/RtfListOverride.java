/*
 * An indexed list override node whose only field is a list index. The index is null until it is
 * set. copyAttributes copies it and then lets RtfIndexedElement copy its own attributes.
 */
package com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.lists;

import com.lanvebex.catrgn.richText.rtf.RtfException;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntity;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfIndexedElement;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;

/**
 * Represents a structure of type list override
 */
public class RtfListOverride extends RtfIndexedElement {
	
	/**
	 * Null until setListIndex is called; the int setter cannot put it back to null.
	 */
	private Integer	listIndex;
	
	public RtfListOverride(RtfNode parent) {
		super(parent);
	}

	@Override
	public void accept(RtfEntityVisitor visitor) throws IOException {
		visitor.visit(this);
	}
	
	@Override
	protected void copyAttributes(RtfEntity copy) throws RtfException {
		((RtfListOverride) copy).listIndex = listIndex;
		super.copyAttributes(copy);
	}

	public Integer getListIndex() {
		return listIndex;
	}

	public void setListIndex(int listIndex) {
		this.listIndex = listIndex;
	}
}
