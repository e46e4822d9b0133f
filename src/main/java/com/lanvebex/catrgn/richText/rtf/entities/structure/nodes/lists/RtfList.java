/*
 * A node for a list in the RTF structure tree. It keeps an optional template id and a type code
 * that starts as simple, and gets its indexing from RtfIndexedElement. accept hands the node to
 * the visitor overload for RtfList, and copyAttributes moves both fields to a copy before the
 * superclass copies its own.
 */
package com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.lists;

import com.lanvebex.catrgn.richText.rtf.RtfException;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntity;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfIndexedElement;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;

/**
 * Represents a structure of type list
 */
public class RtfList extends RtfIndexedElement {
	
	public final static int TYPE_HYBRID	= 0;
	public final static int TYPE_SIMPLE	= 1;
	
	/**
	 * Null until setTemplateId is called; the setter takes an int, so it cannot be reset to null.
	 */
	private Integer			templateId;
	private int				type		= TYPE_SIMPLE;
	
	public RtfList(RtfNode parent) {
		super(parent);
	}
	
	@Override
	public void accept(RtfEntityVisitor visitor) throws IOException {
		visitor.visit(this);
	}
	
	@Override
	protected void copyAttributes(RtfEntity copy) throws RtfException {
		RtfList tmp = (RtfList) copy;
		tmp.templateId = templateId;
		tmp.type = type;
		// Runs after this class's fields are set, so the superclass copies its attributes onto an
		// already filled RtfList.
		super.copyAttributes(copy);
	}

	public Integer getTemplateId() {
		return templateId;
	}

	public int getType() {
		return type;
	}
	
	/**
	 * Turns the type code into a label, for example 0 gives "hybrid". setType does not check its
	 * value, so a code such as 5 gives "unknown".
	 */
	public String getTypeName(){
		String result;
		switch (type) {
			case TYPE_HYBRID:
				result = "hybrid";
				break;
			case TYPE_SIMPLE:
				result = "simple";
				break;
			default:
				result = "unknown";
				break;
		}
		return result;
	}
	
	public void setTemplateId(int templateId) {
		this.templateId = templateId;
	}
	
	public void setType(int type) {
		this.type = type;
	}
}
