package com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.styles;

import com.lanvebex.catrgn.richText.rtf.RtfException;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntity;
import com.lanvebex.catrgn.richText.rtf.entities.structure.RtfStructure;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfName;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfPcData;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfIndexedElement;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

/**
 * The <code>RtfStyle</code> entity. This class represents an entry of a style sheet defined according to 2.4 (Style
 * Sheet). The style type is determined by the subclass, see {@link RtfCharacterStyle},
 * {@link RtfTextParagraphStyle}, {@link RtfSectionStyle} and {@link RtfTableStyle}.
 * 
 * 
 */
public abstract class RtfStyle extends RtfIndexedElement {
	/** Position of the name child of the style */
	private Integer name;

	public RtfStyle(RtfNode parent) {
		super(parent);
	}

	@Override
	public void add(RtfStructure structure) {
		if (structure instanceof RtfName) {
			// Records the child position before appending, so size() equals the index the name
			// will take; a later name overwrites an earlier one.
			name = size();
		}

		// Every structure is appended, whether or not it is a name.
		super.add(structure);
	}

	/**
	 * @see RtfEntity
	 */
	@Override
	protected void copyAttributes(RtfEntity destination) throws RtfException {
		RtfStyle rtfDestination = (RtfStyle) destination;

		// Copying the position alone is enough because the children are copied in the same order.
		rtfDestination.name = name;
		super.copyAttributes(destination);
	}

	public String getName() {
		// Returns null when no name child was added; otherwise the child at that position must be
		// pc-data.
		return name == null ? null : ((RtfPcData) get(name)).getData();
	}

	public void setName(int name) {
		this.name = name;
	}

}
