package com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.paragraphs.tables;

import com.lanvebex.catrgn.richText.rtf.RtfException;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntity;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.properties.RtfTableRowProperties;
import com.lanvebex.catrgn.richText.rtf.entities.structure.RtfStructure;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;

/**
 * This class represents an RTF element that represents a table row.
 *
 */
public class RtfTableRow extends RtfNode {

	private RtfTableRowProperties rowProperties;

	/**
	 * Constructor.
	 * <P>
	 * It is used to parse an RTF element into a higher representation.
	 * 
	 * @param parent
	 */
	public RtfTableRow(final RtfNode parent) {
		super(parent);
	}

	/**
	 * Constructor.
	 * <P>
	 * It is used to parse an RTF element into a higher representation.
	 * 
	 * @param parent
	 * @param rowProperties
	 * @throws RtfException
	 */
	public RtfTableRow(final RtfNode parent, final RtfTableRowProperties rowProperties) throws RtfException {
		super(parent);
		this.rowProperties = (RtfTableRowProperties) rowProperties.copy(this);
	}

	@Override
	public void accept(final RtfEntityVisitor visitor) throws IOException {
		visitor.visit(this);
	}

	@Override
	protected void copyAttributes(final RtfEntity newObject) throws RtfException {
		((RtfTableRow) newObject).rowProperties = (RtfTableRowProperties) this.rowProperties.copy(newObject);
	}

	/**
	 * Counts the columns a row covers; cells that only continue a horizontal merge are skipped
	 * because their first cell already counts them.
	 */
	public int countColumnsNumber() {
		int columnCount = 0;
		RtfTableCell cell = null;

		for (RtfStructure rtfCell : this) {
			cell = (RtfTableCell) rtfCell;
			if (cell.getCellProperties().isFirstMergedHorizontally() || (!cell.getCellProperties().isMergedHorizontally())) {
				columnCount += cell.countColspan();
			}
		}
		return columnCount;
	}

	public RtfTableRowProperties getRowProperties() {
		return rowProperties;
	}

	public void setRowProperties(RtfTableRowProperties rowProperties) {
		this.rowProperties = rowProperties;
	}

}
