package com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.paragraphs.texts;

import com.lanvebex.catrgn.richText.rtf.RtfException;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntity;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.properties.RtfCharacterTextProperties;
import com.lanvebex.catrgn.richText.rtf.entities.structure.RtfStructure;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfPcData;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;

/**
 * This class represents an RTF character text element.
 *
 */
public class RtfCharacterText extends RtfNode {

	private RtfCharacterTextProperties characterTextProperties;

	/**
	 * Constructor
	 * 
	 * @param parent
	 */
	public RtfCharacterText(final RtfNode parent) throws RtfException {
		super(parent);

	}

	/**
	 * Constructor.
	 * <p>
	 * It is used to parse an RTF element into a higher representation.
	 * 
	 * @param parent
	 * @param characterTextProperties
	 * @throws RtfException
	 */
	public RtfCharacterText(final RtfNode parent, final RtfCharacterTextProperties characterTextProperties) throws RtfException {
		super(parent);
		this.characterTextProperties = (RtfCharacterTextProperties) characterTextProperties.copy(this);
	}

	/**
	 * Accepts a visitor.
	 * <P>
	 * This element is delegated to the visitor for writting.
	 * 
	 * @param visitor
	 *            The visitor to accept.
	 * @exception IOException
	 */

	@Override
	public void accept(final RtfEntityVisitor visitor) throws IOException {
		visitor.visit(this);
	}

	/**
	 * Concatenates only the raw text leaves directly under this node; nested nodes and other
	 * leaves contribute nothing, and no text gives an empty string.
	 */
	public String collectData() {
		final StringBuilder result = new StringBuilder();
		for (final RtfStructure child : this.getChildren()) {
			if (child instanceof RtfPcData) {
				result.append(((RtfPcData) child).getData());
			}
		}
		return result.toString();
	}

	@Override
	protected void copyAttributes(final RtfEntity newObject) throws RtfException {
		((RtfCharacterText) newObject).characterTextProperties = (RtfCharacterTextProperties) this.characterTextProperties.copy(newObject);
	}

	/**
	 * Gets the character text properties of this text.
	 * 
	 * @return
	 */
	public RtfCharacterTextProperties getCharacterTextProperties() {
		return characterTextProperties;
	}
}
