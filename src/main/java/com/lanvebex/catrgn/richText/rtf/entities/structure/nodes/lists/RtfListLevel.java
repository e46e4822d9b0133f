/*
 * A node for one level of a list. It holds the font formatting, justification, numbering style,
 * picture, separator and start value for that level. The level number is not stored; it is worked
 * out from the node's place among its parent's children. The *Name methods turn the int codes into
 * labels, and copyAttributes moves every field to a copy.
 */
package com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.lists;

import com.lanvebex.catrgn.richText.rtf.RtfException;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntity;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.properties.common.RtfFontFormattingProperties;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;

/**
 * Represents a structure of type list level
 */
public class RtfListLevel extends RtfNode {
	
	public final static int	JUSTIFIED_LEFT				= 0;
	public final static int	JUSTIFIED_CENTER			= 1;
	public final static int	JUSTIFIED_RIGHT				= 2;
	
	/**
	 * The numbering codes have gaps, so a value such as 8 has no constant, and getNumberingName
	 * returns "unknown" for it.
	 */
	public final static int	NUMBERING_ARABIC			= 0;
	public final static int	NUMBERING_ROMAN_UPPERCASE	= 1;
	public final static int	NUMBERING_ROMAN_LOWERCASE	= 2;
	public final static int	NUMBERING_LETTER_UPPERCASE	= 3;
	public final static int	NUMBERING_LETTER_LOWERCASE	= 4;
	public final static int	NUMBERING_ORDINAL_NUMBER	= 5;
	public final static int	NUMBERING_CARDINAL_TEXT		= 6;
	public final static int	NUMBERING_ORDINAL_TEXT		= 7;
	public final static int	NUMBERING_BYTE_DOUBLE		= 14;
	public final static int	NUMBERING_BYTE_SINGLE		= 15;
	public final static int	NUMBERING_CIRCLE			= 18;
	public final static int	NUMBERING_LEADING_ZERO		= 22;
	public final static int	NUMBERING_BULLET			= 23;
	public final static int	NUMBERING_PAGE_NUMBER		= 57;
	public final static int	NUMBERING_LEADING_ZEROS_2	= 62;
	public final static int	NUMBERING_LEADING_ZEROS_3	= 63;
	public final static int	NUMBERING_LEADING_ZEROS_4	= 64;
	public final static int	NUMBERING_NONE				= 255;
	
	public final static int	SEPARATOR_TAB				= 0;
	public final static int	SEPARATOR_SPACE				= 1;
	public final static int	SEPARATOR_NONE				= 2;
	
	/**
	 * Built with this level as its owner.
	 */
	private RtfFontFormattingProperties	fontFormatting	= new RtfFontFormattingProperties(this);
	private int							justified		= JUSTIFIED_LEFT;
	private int							numbering		= NUMBERING_ARABIC;
	/**
	 * Stays -1 until setPicture is called.
	 */
	private int							picture			= -1;
	private int							separator		= SEPARATOR_TAB;
	/**
	 * Starts at 0, Java's default for an int field.
	 */
	private int							startValue;
	
	public RtfListLevel(RtfNode parent) {
		super(parent);
	}
	
	@Override
	public void accept(RtfEntityVisitor visitor) throws IOException {
		visitor.visit(this);
	}
	
	@Override
	protected void copyAttributes(RtfEntity copy) throws RtfException {
		RtfListLevel tmp = (RtfListLevel) copy;
		// Stores the result of fontFormatting.copy(tmp), with the copy passed as the new owner,
		// instead of the original's reference.
		tmp.fontFormatting = (RtfFontFormattingProperties) fontFormatting.copy(tmp);
		tmp.justified = justified;
		tmp.numbering = numbering;
		tmp.picture = picture;
		tmp.separator = separator;
		tmp.startValue = startValue;
	}

	public RtfFontFormattingProperties getFontFormatting() {
		return fontFormatting;
	}

	public int getJustified() {
		return justified;
	}
	
	/**
	 * Labels the justification code; any code outside 0 to 2 gives "unknown", because setJustified
	 * accepts any int.
	 */
	public String getJustifiedName(){
		String result;
		switch (justified) {
			case JUSTIFIED_CENTER:
				result = "center";
				break;
			case JUSTIFIED_LEFT:
				result = "left";
				break;
			case JUSTIFIED_RIGHT:
				result = "right";
				break;
			default:
				result = "unknown";
				break;
		}
		return result;
	}

	public int getLevel() {
		// The level is the node's 1-based position among its parent's children, so the first child
		// gives 1 and the third gives 3. A node missing from that list gives 0, since indexOf
		// returns -1. The parent must not be null.
		return getParent().getChildren().indexOf(this) + 1;
	}

	public int getNumbering() {
		return numbering;
	}
	
	/**
	 * Labels the numbering code, for example 23 gives "bullet" and 255 gives "none". Codes without
	 * a constant give "unknown".
	 */
	public String getNumberingName(){
		String result;
		switch (numbering) {
			case NUMBERING_ARABIC:
				result = "arabic";
				break;
			case NUMBERING_BULLET:
				result = "bullet";
				break;
			case NUMBERING_BYTE_DOUBLE:
				result = "double byte";
				break;
			case NUMBERING_BYTE_SINGLE:
				result = "single byte";
				break;
			case NUMBERING_CARDINAL_TEXT:
				result = "cardinal";
				break;
			case NUMBERING_CIRCLE:
				result = "circle";
				break;
			case NUMBERING_LEADING_ZERO:
				result = "leading zero";
				break;
			case NUMBERING_LEADING_ZEROS_2:
				result = "2 leading zeros";
				break;
			case NUMBERING_LEADING_ZEROS_3:
				result = "3 leading zeros";
				break;
			case NUMBERING_LEADING_ZEROS_4:
				result = "4 leading zeros";
				break;
			case NUMBERING_LETTER_LOWERCASE:
				result = "lowercase alphabetical";
				break;
			case NUMBERING_LETTER_UPPERCASE:
				result = "uppercase alphabetical";
				break;
			case NUMBERING_NONE:
				result = "none";
				break;
			case NUMBERING_ORDINAL_NUMBER:
				result = "ordinal";
				break;
			case NUMBERING_ORDINAL_TEXT:
				result = "ordinal text";
				break;
			case NUMBERING_PAGE_NUMBER:
				result = "page number";
				break;
			case NUMBERING_ROMAN_LOWERCASE:
				result = "lowercase roman";
				break;
			case NUMBERING_ROMAN_UPPERCASE:
				result = "uppercase roman";
				break;
			default:
				result = "unknown";
				break;
		}
		return result;
	}

	public int getPicture() {
		return picture;
	}

	public int getSeparator() {
		return separator;
	}
	
	/**
	 * Labels the separator code; values outside 0 to 2 give "unknown".
	 */
	public String getSeparatorName(){
		String result;
		switch (separator) {
			case SEPARATOR_NONE:
				result = "none";
				break;
			case SEPARATOR_SPACE:
				result = "space";
				break;
			case SEPARATOR_TAB:
				result = "tab";
				break;
			default:
				result = "unknown";
				break;
		}
		return result;
	}

	public int getStartValue() {
		return startValue;
	}
	
	public void setJustified(int justified) {
		this.justified = justified;
	}
	
	public void setNumbering(int numbering) {
		this.numbering = numbering;
	}
	
	public void setPicture(int picture) {
		this.picture = picture;
	}
	
	public void setSeparator(int separator) {
		this.separator = separator;
	}
	
	public void setStartValue(int startValue) {
		this.startValue = startValue;
	}
}
