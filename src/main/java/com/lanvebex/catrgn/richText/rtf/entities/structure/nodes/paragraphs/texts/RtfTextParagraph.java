/*
 * A text paragraph that holds its own copy of the paragraph properties and builds its plain text
 * from child character-text nodes. Each typed constructor passes its parent on to the general
 * RtfNode constructor. That lets a paragraph sit under a header or footer, a math object, an
 * object result, a section or a table cell through one construction path. Node copying goes
 * through copyAttributes, which copies the properties with the new node as their parent.
 */
package com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.paragraphs.texts;

import com.lanvebex.catrgn.richText.rtf.RtfException;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntity;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.properties.RtfTextParagraphProperties;
import com.lanvebex.catrgn.richText.rtf.entities.structure.RtfStructure;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfSection;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.headersfooters.RtfHeaderFooter;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.objects.RtfMath;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.objects.RtfObjectResult;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.paragraphs.RtfParagraph;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.paragraphs.tables.RtfTableCell;

import java.io.IOException;

public class RtfTextParagraph extends RtfParagraph {

	private RtfTextParagraphProperties properties;

	/**
	 * Constructor.
	 * <P>
	 * It is used to parse an RTF element into a higher representation.
	 * 
	 * @param parent
	 */
	public RtfTextParagraph(final RtfNode parent) {
		super(parent);
	}

	/**
	 * Constructor.
	 * <P>
	 * It is used to parse an RTF element into a higher representation.
	 * 
	 * @param parent
	 */
	public RtfTextParagraph(final RtfNode parent, final RtfTextParagraphProperties properties) throws RtfException {
		super(parent);
		// Stores the result of copying the given properties with this node passed as the parent. A
		// null argument throws here.
		this.properties = (RtfTextParagraphProperties) properties.copy(this);

	}

	/**
	 * Each typed overload casts to RtfNode so the call binds to the general constructor. Without
	 * the cast, overload resolution would pick this same constructor again.
	 */
	public RtfTextParagraph(final RtfHeaderFooter parent, final RtfTextParagraphProperties properties) throws RtfException {
		this((RtfNode) parent, properties);
	}

	public RtfTextParagraph(final RtfMath parent, final RtfTextParagraphProperties properties) throws RtfException {
		this((RtfNode) parent, properties);
	}

	public RtfTextParagraph(final RtfObjectResult parent, final RtfTextParagraphProperties properties) throws RtfException {
		this((RtfNode) parent, properties);

	}

	public RtfTextParagraph(final RtfSection parent, final RtfTextParagraphProperties properties) throws RtfException {
		this((RtfNode) parent, properties);

	}

	public RtfTextParagraph(final RtfTableCell parent, final RtfTextParagraphProperties properties) throws RtfException {
		this((RtfNode) parent, properties);

	}

	@Override
	public void accept(final RtfEntityVisitor visitor) throws IOException {
		visitor.visit(this);
	}

	/**
	 * Concatenates, in order, the data of every direct RtfCharacterText child. Other child types
	 * are skipped without being searched, so a paragraph with no such children yields an empty
	 * string.
	 */
	public String buildWholeText() {
		final StringBuilder result = new StringBuilder();
		for (final RtfStructure structure : this) {
			if (structure instanceof RtfCharacterText) {
				result.append(((RtfCharacterText) structure).collectData());
			}
		}
		return result.toString();
	}

	/**
	 * The copy's properties come from this paragraph's properties, copied with the new node as
	 * parent, so this paragraph must have properties set.
	 */
	@Override
	protected void copyAttributes(final RtfEntity newObject) throws RtfException {
		((RtfTextParagraph) newObject).properties = (RtfTextParagraphProperties) this.properties.copy(newObject);
	}

	public RtfTextParagraphProperties getProperties() {
		return this.properties;
	}

	/**
	 * Unlike the constructors, this stores the given object as it is, without calling copy.
	 */
	public void setProperties(final RtfTextParagraphProperties properties) {
		this.properties = properties;
	}

}
