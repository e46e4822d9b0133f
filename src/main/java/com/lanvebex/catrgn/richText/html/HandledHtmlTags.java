/*
 * Defines the lowercase HTML tag names and attribute names as string constants, grouped by kind:
 * document head and body parts, inline formatting, inline tags usually handled through CSS
 * properties, special inline elements, blocks, lists, tables, and finally attribute names.
 */
package com.lanvebex.catrgn.richText.html;

// HTML Tag name definition
public interface HandledHtmlTags {
	/**
	 * Interface fields are implicitly public, static and final, so each is a compile-time constant
	 * usable without qualification in any implementing class. All values are lowercase, so names
	 * taken from input must be lowercased, or compared ignoring case, to match.
	 */
	static final String HTML_HEAD = "head";
	static final String HTML_META = "meta";
	
	// Tag types
	static final String HTML_BODY = "body";
	static final String HTML_SCRIPT = "script";
	/**
	 * Same string as HTMLATT_STYLE; which one applies depends on whether a tag name or an
	 * attribute name is being compared.
	 */
	static final String HTML_STYLE = "style";
	static final String HTML_SECTION = "section";
	
	// Formatting 
	static final String HTML_B = "b";
	static final String HTML_DEL = "del";
	static final String HTML_EM = "em";
	static final String HTML_I = "i";
	static final String HTML_STRONG = "strong";
	static final String HTML_U = "u";
	static final String HTML_S = "s";
	static final String HTML_STRIKE = "strike";
	static final String HTML_SUB = "sub";
	static final String HTML_SUP = "sup";
	static final String HTML_CODE = "code";
	static final String HTML_SAMP = "samp";
	static final String HTML_KBD = "kbd";
	static final String HTML_TT = "tt";
	static final String HTML_INS = "ins";
	static final String HTML_CITE = "cite";
	static final String HTML_VAR = "var";

	// Formating - usually ignored, but could be handled via properties through CSSHandler 
	static final String HTML_SPAN = "span";
	static final String HTML_Q = "q";
	static final String HTML_A = "a";

	// Special inline
	static final String HTML_BR = "br";
	static final String HTML_IMG = "img";

	// Block elements
	static final String HTML_H1 = "h1";
	static final String HTML_H2 = "h2";
	static final String HTML_H3 = "h3";
	static final String HTML_H4 = "h4";
	static final String HTML_H5 = "h5";
	static final String HTML_H6 = "h6";
	static final String HTML_DIV = "div";
	static final String HTML_P = "p";
	static final String HTML_PRE = "pre";
	static final String HTML_ADDRESS = "address";

	// Lists
	static final String HTML_UL = "ul";
	static final String HTML_OL = "ol";
	static final String HTML_LI = "li";

	// Table
	static final String HTML_TABLE = "table";
	static final String HTML_THEAD = "thead";
	static final String HTML_TBODY = "tbody";
	static final String HTML_CAPTION = "caption";
	static final String HTML_COL = "col";
	static final String HTML_COLGROUP = "colgroup";
	static final String HTML_TD = "td";
	static final String HTML_TH = "th";
	static final String HTML_TR = "tr";
	static final String HTML_FIGCAPTION = "figcaption";

	// Meta tags attributes
	static final String HTMLATT_HTTPEQUIV = "http-equiv";
	static final String HTMLATT_CONTENT = "content";
	static final String HTMLATT_CHARSET = "charset";

	static final String HTMLATT_STYLE = "style";
	static final String HTMLATT_CLASS = "class";
	// Table column span/head
	static final String HTMLATT_SPAN = "span";
	/**
	 * rowspan and colspan belong to table cells, while span above belongs to col and colgroup.
	 */
	static final String HTMLATT_ROWSPAN = "rowspan";
	static final String HTMLATT_COLSPAN = "colspan";
	// Images URLs
	static final String HTMLATT_SRC = "src";
	// Link HREF
	static final String HTMLATT_HREF = "href";
	static final String HTMLATT_DOWNLOAD = "download";
	static final String HTMLATT_WIDTH = "width";
	static final String HTMLATT_HEIGHT = "height";
}
