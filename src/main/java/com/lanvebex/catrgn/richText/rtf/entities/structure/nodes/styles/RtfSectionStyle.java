package com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.styles;

import com.lanvebex.catrgn.richText.rtf.RtfException;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntity;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.properties.RtfSectionProperties;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;

/**
 * The <code>RtfSectionStyle</code> entity. A tree inner node defined according to 2.4.7 (Section Style). This class
 * represents an entry of a style sheet with style <code>type == ss</code>.
 * 
 */
public class RtfSectionStyle extends RtfStyle {
	/** The section properties */
	private RtfSectionProperties sectionProperties;

	/**
	 * Construct an instance of the RtfSectionStyle entity.
	 * 
	 * @param parent the parent node
	 * 
	 */
	public RtfSectionStyle(RtfNode parent) {
		super(parent);

		// The section properties start non-null and are bound to this style as owner.
		sectionProperties = new RtfSectionProperties(this);
	}

	/**
	 * @see RtfEntity
	 */
	@Override
	public void accept(RtfEntityVisitor visitor) throws IOException {
		visitor.visit(this);
	}

	/**
	 * @see RtfEntity
	 */
	@Override
	protected void copyAttributes(RtfEntity destination) throws RtfException {
		RtfSectionStyle rtfDestination = (RtfSectionStyle) destination;

		// Copies the properties under the destination so the two styles never share a properties
		// object.
		rtfDestination.sectionProperties = (RtfSectionProperties) sectionProperties.copy(destination);
		// The superclass then copies the name position and indexed-element state.
		super.copyAttributes(destination);
	}

	/**
	 * @return the section properties
	 */
	public RtfSectionProperties getSectionProperties() {
		return sectionProperties;
	}

	/**
	 * @see RtfSectionStyle#sectionProperties
	 */
	public void setSectionProperties(RtfSectionProperties sectionProperties) {
		this.sectionProperties = sectionProperties;
	}

}
