package com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.styles;

import com.lanvebex.catrgn.richText.rtf.RtfException;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntity;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.properties.RtfCharacterTextProperties;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;

/**
 * The <code>RtfCharacterStyle</code> entity. A tree inner node defined according to 2.4.1 (Character Style). This
 * class represents an entry of a style sheet with style <code>type == cs</code>.
 * 
 */
public class RtfCharacterStyle extends RtfStyle {
	/** The character text properties */
	private RtfCharacterTextProperties characterTextProperties;

	/**
	 * Construct an instance of the RtfCharacterStyle entity.
	 * 
	 * @param parent the parent node
	 * 
	 */
	public RtfCharacterStyle(RtfNode parent) {
		super(parent);

		// Properties are created up front and owned by this style, so the getter is non-null until
		// a caller sets null.
		characterTextProperties = new RtfCharacterTextProperties(this);
	}

	/**
	 * @see RtfEntity
	 */
	@Override
	public void accept(RtfEntityVisitor visitor) throws IOException {
		// Resolves to the visitor overload for character styles.
		visitor.visit(this);
	}

	/**
	 * @see RtfEntity
	 */
	@Override
	protected void copyAttributes(RtfEntity destination) throws RtfException {
		RtfCharacterStyle rtfDestination = (RtfCharacterStyle) destination;

		// The properties are copied with the destination as their owner, so the copy does not
		// share state with the source style.
		rtfDestination.characterTextProperties = (RtfCharacterTextProperties) characterTextProperties
				.copy(destination);
		// Base attributes, including the name position, are copied after this subclass's own
		// fields.
		super.copyAttributes(destination);
	}

	/**
	 * @return the character text properties
	 */
	public RtfCharacterTextProperties getCharacterTextProperties() {
		return characterTextProperties;
	}

	/**
	 * @see RtfCharacterStyle#characterTextProperties
	 */
	public void setCharacterTextProperties(RtfCharacterTextProperties characterTextProperties) {
		this.characterTextProperties = characterTextProperties;
	}
}
