/*
 * One level of a list override, with an optional start value that may be null. Like RtfListLevel,
 * it works out its level number from its 1-based position among its parent's children.
 * copyAttributes copies the start value only.
 */
package com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.lists;

import com.lanvebex.catrgn.richText.rtf.RtfException;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntity;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;

/**
 * Represents a structure of type list override level
 */
public class RtfListOverrideLevel extends RtfNode {
	
	/**
	 * Null until set; setStartValue also accepts null, which clears it.
	 */
	private Integer	startValue;
	
	public RtfListOverrideLevel(RtfNode parent) {
		super(parent);
	}
	
	@Override
	public void accept(RtfEntityVisitor visitor) throws IOException {
		visitor.visit(this);
	}
	
	@Override
	protected void copyAttributes(RtfEntity copy) throws RtfException {
		((RtfListOverrideLevel) copy).startValue = startValue;
	}
	
	public int getLevel() {
		// The first child gives 1. A node not found among its parent's children gives 0, because
		// indexOf returns -1.
		return getParent().getChildren().indexOf(this) + 1;
	}

	public Integer getStartValue() {
		return startValue;
	}

	public void setStartValue(Integer startValue) {
		this.startValue = startValue;
	}
}
