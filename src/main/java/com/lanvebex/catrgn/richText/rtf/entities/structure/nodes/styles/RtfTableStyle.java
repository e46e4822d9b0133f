package com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.styles;

import com.lanvebex.catrgn.richText.rtf.RtfException;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntity;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.properties.RtfTableProperties;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfIndexTable;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfIndexedElement;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The <code>RtfTableStyle</code> entity. A tree inner node defined according to 2.4.10 (Table Style). This class
 * represents an entry of a style sheet with style <code>type == ts</code>.
 * 
 */
public class RtfTableStyle extends RtfStyle {
	/** List of the sub styles assigned to this table style */
	private List<RtfTableStyle> subStyles;

	/** The table properties */
	private RtfTableProperties tableProperties;

	/**
	 * Construct an instance of the RtfTableStyle entity.
	 * 
	 * @param parent the parent node
	 * 
	 */
	public RtfTableStyle(RtfNode parent) {
		super(parent);

		// Sub styles start empty; they are registered only through setIndex.
		subStyles = new ArrayList<RtfTableStyle>();
		tableProperties = new RtfTableProperties(this);
	}

	/**
	 * @see RtfEntity
	 */
	@Override
	public void accept(RtfEntityVisitor visitor) throws IOException {
		visitor.visit(this);
	}

	private void addSubStyle(RtfTableStyle subStyle) {
		subStyles.add(subStyle);
	}

	/**
	 * @see RtfEntity
	 */
	@Override
	protected void copyAttributes(RtfEntity destination) throws RtfException {
		RtfTableStyle rtfDestination = (RtfTableStyle) destination;

		// Sub styles are not copied, so a copied style starts with its own empty list.
		rtfDestination.tableProperties = (RtfTableProperties) tableProperties.copy(destination);
		super.copyAttributes(destination);
	}

	public RtfTableProperties getTableProperties() {
		return tableProperties;
	}

	/**
	 * Sets the index; if the parent table already holds a table style at that index, this style is registered as
	 * one of its sub styles.
	 */
	@Override
	public void setIndex(Integer index) {
		// The parent must be an index table whenever it is set, or the cast fails; a null index is
		// passed to the lookup as is.
		RtfIndexedElement baseStyle = getParent() != null ? ((RtfIndexTable) getParent()).getIndexedElement(index)
				: null;

		// A sub style is registered only when an existing table style already holds this index.
		if ((baseStyle != null) && (baseStyle instanceof RtfTableStyle)) {
			if (index != null) {
				// Sets the index first, then adds this style to the base style's sub styles.
				super.setIndex(index.intValue());
				((RtfTableStyle) baseStyle).addSubStyle(this);
			} else {
				// Reached when the lookup finds a table style for a null index.
				throw new IllegalStateException("Failed to set the index to '" + index + "'.");
			}
		} else {
			// Without a base table style the index is stored as given, null included.
			super.setIndex(index);
		}
	}

	/**
	 * @see RtfTableStyle#tableProperties
	 */
	public void setTableProperties(RtfTableProperties tableProperties) {
		this.tableProperties = tableProperties;
	}

}
