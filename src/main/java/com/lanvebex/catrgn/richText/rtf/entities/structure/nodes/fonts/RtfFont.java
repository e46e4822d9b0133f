package com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.fonts;

import com.lanvebex.catrgn.richText.rtf.RtfException;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntity;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfName;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfIndexedElement;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The font node
 */
public class RtfFont extends RtfIndexedElement {

	/**
	 * Charset numbers, each mapped to the code page below by getCharsetName.
	 */
	public static final int CHARSET_CHINESEBIG5 = 136;
	public static final int CHARSET_EE = 238;
	public static final int CHARSET_GREEK = 161;
	public static final int CHARSET_TURKISH = 162;
	public static final int CHARSET_HEBREW = 177;
	public static final int CHARSET_ARABIC = 178;
	public static final int CHARSET_BALTIC = 186;
	public static final int CHARSET_RUSSIAN = 204;
	public static final int CHARSET_THAI = 222;
	public static final int CHARSET_GB2312 = 134;
	public static final int CHARSET_SHIFTJIS = 128;
	public static final int CHARSET_HANGUL = 129;

	/**
	 * Code page numbers used to build the "cp" Java charset names.
	 */
	public static final int CODEPAGE_ANSI = 1252;
	public static final int CODEPAGE_EE = 1250;
	public static final int CODEPAGE_RUSSIAN = 1251;
	public static final int CODEPAGE_GREEK = 1253;
	public static final int CODEPAGE_TURKISH = 1254;
	public static final int CODEPAGE_HEBREW = 1255;
	public static final int CODEPAGE_ARABIC = 1256;
	public static final int CODEPAGE_BALTIC = 1257;
	public static final int CODEPAGE_THAI = 874;
	public static final int CODEPAGE_GB2312 = 936;
	public static final int CODEPAGE_SHIFTJIS = 932;
	/**
	 * The Hangul code page, so Hangul fonts resolve to "cp949".
	 */
	public static final int CODEPAGE_HANGUL = 949;
	public static final int CODEPAGE_CHINESEBIG5 = 950;

	/**
	 * Not handled in getCharsetName, so a font with this charset falls back to "UTF-8".
	 */
	public static final int CHARSET_DEFAULT = 1;
	public static final int CODEPAGE_SYMBOL = 1038;

	/**
	 * Symbol fonts that need to be treated as symbol charset, but have a charset which would not support
	 * the symbol.
	 */
	public static final Set<String> SYMBOL_FONTS = new HashSet<>(Arrays.asList(
			"Symbol",
			"Wingdings",
			"Wingdings 2",
			"Wingdings 3",
			"Webdings"));

	/**
	 * The default for new fonts, mapped to "cp1252".
	 */
	public static final int CHARSET_ANSI = 0;
	public static final int CHARSET_SYMBOL = 2;

	/**
	 * Stays CHARSET_ANSI until setCharset is called.
	 */
	private int charset = CHARSET_ANSI;

  /**
   * Constructor
   * @param parent   the parent node
   */
  public RtfFont(RtfNode parent) {
    super(parent);
  }

  /** {@inheritDoc} */
  @Override
  public void accept(RtfEntityVisitor rtfEntityVisitor) throws IOException {
    rtfEntityVisitor.visit(this);
  }

	@Override
	protected void copyAttributes(RtfEntity copy) throws RtfException {
		((RtfFont) copy).charset = charset;
		super.copyAttributes(copy);
	}

	/**
	 * Get the charset of the font
	 * @return the charset
	 */
	public int getCharset() {
		return charset;
	}

	/**
	 * Get the charset name of the font
	 * @return the charset name, "UTF-8" for unknown charsets
	 */
	public String getCharsetName() {
		String charsetName;
		// Each charset becomes "cp" plus its code page, e.g. CHARSET_RUSSIAN 204 gives "cp1251".
		switch (this.charset) {
		case CHARSET_EE:
			charsetName = "cp" + CODEPAGE_EE;
			break;
		case CHARSET_RUSSIAN:
			charsetName = "cp" + CODEPAGE_RUSSIAN;
			break;
		case CHARSET_GREEK:
			charsetName = "cp" + CODEPAGE_GREEK;
			break;
		case CHARSET_TURKISH:
			charsetName = "cp" + CODEPAGE_TURKISH;
			break;
		case CHARSET_HEBREW:
			charsetName = "cp" + CODEPAGE_HEBREW;
			break;
		case CHARSET_ARABIC:
			charsetName = "cp" + CODEPAGE_ARABIC;
			break;
		case CHARSET_BALTIC:
			charsetName = "cp" + CODEPAGE_BALTIC;
			break;
		case CHARSET_THAI:
			charsetName = "cp" + CODEPAGE_THAI;
			break;
		case CHARSET_GB2312:
			charsetName = "cp" + CODEPAGE_GB2312;
			break;
		case CHARSET_SHIFTJIS:
			charsetName = "cp" + CODEPAGE_SHIFTJIS;
			break;
		case CHARSET_HANGUL:
			charsetName = "cp" + CODEPAGE_HANGUL;
			break;
		case CHARSET_CHINESEBIG5:
			charsetName = "cp" + CODEPAGE_CHINESEBIG5;
			break;
		case CHARSET_SYMBOL:
			// "Symbol" is a marker, not a Java charset name; callers must check for it before
			// decoding.
			charsetName = "Symbol";
			break;
		case CHARSET_ANSI:
			charsetName = "cp" + CODEPAGE_ANSI;
			break;
		default:
			// Any charset not listed, including CHARSET_DEFAULT, decodes as UTF-8.
			charsetName = "UTF-8";
			break;
		}
		return charsetName;
	}

	/**
	 * Get Font Name
	 * @return the font name
	 */
	public String getFontName() {
		String fontName = null;
		// The name is read only from the first child, and only when it is an RtfName; otherwise
		// null.
		if (!(this.getChildren().isEmpty()) && getChildren().get(0) instanceof RtfName) {
			fontName = ((RtfName) getChildren().get(0)).getData();
		}
		return fontName;
	}

	/**
	 * Is Symbol font ?
	 * @return true if it is
	 */
	public boolean isSymbolFont() {
		String fontName = this.getFontName();
		// Exact, case-sensitive match against SYMBOL_FONTS; a font with no name is never a symbol
		// font.
		return fontName != null && SYMBOL_FONTS.contains(fontName);
	}

	/**
	 * Set the charset of the font
	 * @param charset the charset
	 */
	public void setCharset(int charset) {
		// Any value is accepted; unknown ones map to "UTF-8" in getCharsetName.
		this.charset = charset;
	}
}
