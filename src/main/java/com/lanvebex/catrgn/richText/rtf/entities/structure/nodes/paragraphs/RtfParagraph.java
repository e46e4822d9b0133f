/*
 * Abstract base for paragraph nodes that locates a paragraph in the node tree by following parent
 * links. Whether it is in a table depends on the direct parent alone, and the hyperlink check
 * recurses up through enclosing paragraphs.
 */
package com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.paragraphs;

import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfSection;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.fields.RtfField;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.fields.RtfFieldResult;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.paragraphs.tables.RtfTable;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.paragraphs.tables.RtfTableCell;

public abstract class RtfParagraph extends com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode {
	
	protected RtfParagraph(RtfNode parent) {
		super(parent);
	}
	
	public RtfSection getSection() {
		if (this.isInTable()) {
			// The path goes cell, then row, then table. Because the table is itself a paragraph,
			// its own getSection also handles a table nested inside another cell.
			return (((RtfTable) ((RtfTableCell) this.getParent()).getParent().getParent()).getSection());
		} else {
			// Outside a table, the parent must be a section or this cast throws.
			return (RtfSection) this.getParent();
		}
	}
	
	public boolean isInHyperlink() {
		return ((this.getParent() instanceof RtfFieldResult) && ((RtfField) (this.getParent().getParent())).isHyperlink())
				|| ((this.getParent() instanceof RtfParagraph) && ((RtfParagraph) this.getParent()).isInHyperlink());
	}

	public boolean isInTable() {
		return this.getParent() instanceof RtfTableCell;
	}
}
