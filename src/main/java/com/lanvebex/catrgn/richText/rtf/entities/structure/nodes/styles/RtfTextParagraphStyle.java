package com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.styles;

import com.lanvebex.catrgn.richText.rtf.RtfException;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntity;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.properties.RtfTextParagraphProperties;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;

/**
 * The <code>RtfTextParagraphStyle</code> entity. A tree inner node defined according to 2.4.2 (Text and Paragraph
 * Style). This class represents an entry of a style sheet with style <code>type == ps</code>.
 * 
 */
public class RtfTextParagraphStyle extends RtfStyle {
	/** The outline level of the paragraph, -1 if none */
	private int outlineLevel;

	/** The text and paragraph properties */
	private RtfTextParagraphProperties textParagraphProperties;

	/**
	 * Construct an instance of the RtfTextParagraphStyle entity.
	 * 
	 * @param parent the parent node
	 * 
	 */
	public RtfTextParagraphStyle(RtfNode parent) {
		super(parent);

		// Minus one means no outline level, so zero stays a real level.
		outlineLevel = -1;
		// Properties are created with this style as owner.
		textParagraphProperties = new RtfTextParagraphProperties(this);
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
		RtfTextParagraphStyle rtfDestination = (RtfTextParagraphStyle) destination;

		// The outline level is copied by value; the properties are then copied with the
		// destination as owner.
		rtfDestination.outlineLevel = outlineLevel;
		rtfDestination.textParagraphProperties = (RtfTextParagraphProperties) textParagraphProperties
				.copy(rtfDestination);
		super.copyAttributes(destination);
	}

	/**
	 * @see RtfTextParagraphStyle#outlineLevel
	 */
	public int getOutlineLevel() {
		return outlineLevel;
	}

	/**
	 * @see RtfTextParagraphProperties
	 */
	public RtfTextParagraphProperties getTextParagraphProperties() throws RtfException {
		// Only reachable after a setter stored null; the constructor always creates properties.
		if (textParagraphProperties == null)
			throw new RtfException("No text paragraph properties available.");

		return textParagraphProperties;
	}

	/**
	 * @see RtfTextParagraphStyle#outlineLevel
	 */
	public void setOutlineLevel(int outlineLevel) {
		this.outlineLevel = outlineLevel;
	}

	/**
	 * @see RtfTextParagraphProperties
	 */
	public void setTextParagraphProperties(RtfTextParagraphProperties textParagraphProperties) {
		this.textParagraphProperties = textParagraphProperties;
	}

}
