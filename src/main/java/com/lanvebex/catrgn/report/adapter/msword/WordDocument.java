/*
 * Wraps a WordprocessingML package, keeping the main document DOM, maps from style display names
 * to style ids read from styles.xml, and the alignment of the default table style named in
 * settings.xml. Callers resolve styles, fonts, highlight colors and indents, and register
 * hyperlinks, images and OLE embeddings as relationships of document.xml. The comments, numbering
 * and footnotes parts are fetched or created on demand, and each call seeds an id counter, so
 * processNumbering must run before numberId or getNumberingId, and processFootnotes before
 * footnoteId. Page size and margins live in a replaceable WordPage, and static find walks the DOM
 * handing skipped nodes to a callback.
 */
package com.lanvebex.catrgn.report.adapter.msword;

import com.lanvebex.catrgn.pervasive.util.DomUtil;
import com.lanvebex.catrgn.report.adapter.mediaobject.ImageType;
import com.lanvebex.catrgn.report.adapter.mediaobject.MediaData;
import com.lanvebex.catrgn.report.adapter.model.docbook.PaperSize;
import com.lanvebex.catrgn.report.adapter.msoffice.OfficeDocument;
import com.lanvebex.catrgn.report.adapter.msoffice.OleWriter;
import com.lanvebex.catrgn.report.adapter.msoffice.Relationships;
import com.lanvebex.catrgn.report.adapter.rtf.FontFamily;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WordDocument extends OfficeDocument {

	public static final String SCHEMAS_OFFICE_WORD_2006_WORD_ML = "http://schemas.microsoft.com/office/word/2006/wordml";

	public static final String SCHEMAS_DRAWING_ML = "http://schemas.openxmlformats.org/drawingml/2006/main";

	/**
	 * Part names inside the package; the entries ending in "/" are folder prefixes, and addMedia
	 * and addOle cut the leading "word/" from stored paths to get relationship targets relative to
	 * document.xml.
	 */
	public static final String PART_PREFIX = "word/";
	public static final String PART_DOCUMENT = "word/document.xml";
	public static final String PART_DOCUMENT_EMBEDDINGS = "word/embeddings/";
	public static final String PART_DOCUMENT_FOOTER1 = "word/footer1.xml";
	public static final String PART_DOCUMENT_FOOTER2 = "word/footer2.xml";
	public static final String PART_DOCUMENT_FOOTER3 = "word/footer3.xml";
	public static final String PART_DOCUMENT_HEADER1 = "word/header1.xml";
	public static final String PART_DOCUMENT_HEADER2 = "word/header2.xml";
	public static final String PART_DOCUMENT_HEADER3 = "word/header3.xml";
	public static final String PART_DOCUMENT_MEDIA = "word/media/";
	public static final String PART_DOCUMENT_NUMBERING = "word/numbering.xml";
	public static final String PART_DOCUMENT_RELS = "word/_rels/document.xml.rels";
	public static final String PART_DOCUMENT_STYLES = "word/styles.xml";
	public static final String PART_DOCUMENT_SETTINGS = "word/settings.xml";

	/**
	 * Values for w:jc; "start" and "end" follow the reading direction rather than fixed left and
	 * right, and "both" means justified.
	 */
	public static final String ALIGNMENT_RIGHT = "end";
	public static final String ALIGNMENT_CENTER = "center";
	public static final String ALIGNMENT_LEFT = "start";
	public static final String ALIGNMENT_JUSTIFY = "both";

	public static final String ANCHOR_BEGIN_TRAILER = "%begintrailer";
	public static final String ANCHOR_END_HEADER = "%endheader";

	public static final String DEFAULT_CHARACTER_STYLE = "Default Paragraph Font";
	public static final String DEFAULT_PARAGRAPH_STYLE = "Body Text";
	public static final String DEFAULT_FOOTNOTE_STYLE = "footnote reference";

	public static final String FIELD_CHAR_TYPE_BEGIN = "begin";
	public static final String FIELD_CHAR_TYPE_SEPARATE = "separate";
	public static final String FIELD_CHAR_TYPE_END = "end";

	public static final String STYLE_COMMENT_REFERENCE = "CommentReference";
	public static final String STYLE_COMMENT_TEXT = "CommentText";

	/**
	 * Element and attribute names are matched as plain qualified strings (prefix plus local name)
	 * against getNodeName and attribute names, so a lookup only finds nodes whose XML uses exactly
	 * these prefixes, whatever namespace they are bound to.
	 */
	public static final String TAG_PREFIX_A = "a:";
	public static final String TAG_PREFIX_A14 = "a14:";
	public static final String TAG_PREFIX_MC = "mc:";
	public static final String TAG_PREFIX_O = "o:";
	public static final String TAG_PREFIX_PIC = "pic:";
	public static final String TAG_PREFIX_R = "r:";
	public static final String TAG_PREFIX_V = "v:";
	public static final String TAG_PREFIX_W = "w:";
	public static final String TAG_PREFIX_W10 = "w10:";
	public static final String TAG_PREFIX_WP = "wp:";
	public static final String TAG_PREFIX_WPC = "wpc:";
	public static final String TAG_PREFIX_WPG = "wpg:";
	public static final String TAG_PREFIX_WPS = "wps:";
	public static final String TAG_PREFIX_XML = "xml:";
	public static final String TAG_PREFIX_XMLNS = "xmlns:";

	public static final String TAG_A_AV_LST = TAG_PREFIX_A + "avLst";
	public static final String TAG_A_BLIP = TAG_PREFIX_A + "blip";
	public static final String TAG_A_EXT = TAG_PREFIX_A + "ext";
	public static final String TAG_A_EXT_LST = TAG_PREFIX_A + "extLst";
	public static final String TAG_A_FILL_RECT = TAG_PREFIX_A + "fillRect";
	public static final String TAG_A_GRAPHIC = TAG_PREFIX_A + "graphic";
	public static final String TAG_A_GRAPHIC_DATA = TAG_PREFIX_A + "graphicData";
	public static final String TAG_A_GRAPHIC_FRAME_LOCKS = TAG_PREFIX_A + "graphicFrameLocks";
	public static final String TAG_A_HLINK_CLICK = TAG_PREFIX_A + "hlinkClick";
	public static final String TAG_A_LN = TAG_PREFIX_A + "ln";
	public static final String TAG_A_NO_AUTOFIT = TAG_PREFIX_A + "noAutofit";
	public static final String TAG_A_NO_FILL = TAG_PREFIX_A + "noFill";
	public static final String TAG_A_OFF = TAG_PREFIX_A + "off";
	public static final String TAG_A_PRST_CLR = TAG_PREFIX_A + "prstClr";
	public static final String TAG_A_PRST_GEOM = TAG_PREFIX_A + "prstGeom";
	public static final String TAG_A_PRST_TX_WARP = TAG_PREFIX_A + "prstTxWarp";
	public static final String TAG_A_SOLID_FILL = TAG_PREFIX_A + "solidFill";
	public static final String TAG_A_SP_LOCKS = TAG_PREFIX_A + "spLocks";
	public static final String TAG_A_SRC_RECT = TAG_PREFIX_A + "srcRect";
	public static final String TAG_A_STRETCH = TAG_PREFIX_A + "stretch";
	public static final String TAG_A_XFRM = TAG_PREFIX_A + "xfrm";

	public static final String TAG_A14_IGNORABLE = TAG_PREFIX_A14 + "Ignorable";
	public static final String TAG_A14_USE_LOCAL_DPI = TAG_PREFIX_A14 + "useLocalDpi";

	/**
	 * Unprefixed names for attributes such as anchor options, extents and offsets; the "xmlns:"
	 * ones are namespace declaration attribute names set on new part roots.
	 */
	public static final String TAG_ALLOW_OVERLAP = "allowOverlap";

	public static final String TAG_B = "b";
	public static final String TAG_BEHIND_DOC = "behindDoc";
	public static final String TAG_CX = "cx";
	public static final String TAG_CY = "cy";
	public static final String TAG_DIST_B = "distB";
	public static final String TAG_DIST_L = "distL";
	public static final String TAG_DIST_R = "distR";
	public static final String TAG_DIST_T = "distT";
	public static final String TAG_DRAW_ASPECT = "DrawAspect";
	public static final String TAG_ID = "id";
	public static final String TAG_MC_ALTERNATE_CONTENT = TAG_PREFIX_MC + "AlternateContent";
	public static final String TAG_MC_CHOICE = TAG_PREFIX_MC + "Choice";
	public static final String TAG_MC_FALLBACK = TAG_PREFIX_MC + "Fallback";
	public static final String TAG_MC_IGNORABLE = TAG_PREFIX_MC + "Ignorable";
	public static final String TAG_L = "l";
	public static final String TAG_LAYOUT_IN_CELL = "layoutInCell";
	public static final String TAG_LOCKED = "locked";
	public static final String TAG_NAME = "name";
	public static final String TAG_NO_CHANGE_ARROWHEADS = "noChangeArrowheads";
	public static final String TAG_NO_CHANGE_ASPECT = "noChangeAspect";
	public static final String TAG_O_LOCK = TAG_PREFIX_O + "lock";
	public static final String TAG_O_OLE = TAG_PREFIX_O + "ole";
	public static final String TAG_O_OLE_OBJECT = TAG_PREFIX_O + "OLEObject";
	public static final String TAG_O_TITLE = TAG_PREFIX_O + "title";
	public static final String TAG_OBJECT_ID = "ObjectID";
	public static final String TAG_PIC_BLIP_FILL = TAG_PREFIX_PIC + "blipFill";
	public static final String TAG_PIC_C_NV_PIC_PR = TAG_PREFIX_PIC + "cNvPicPr";
	public static final String TAG_PIC_C_NV_PR = TAG_PREFIX_PIC + "cNvPr";
	public static final String TAG_PIC_NV_PIC_PR = TAG_PREFIX_PIC + "nvPicPr";
	public static final String TAG_PIC_PIC = TAG_PREFIX_PIC + "pic";
	public static final String TAG_PIC_SP_PR = TAG_PREFIX_PIC + "spPr";
	public static final String TAG_PROG_ID = "ProgID";
	public static final String TAG_PRST = "prst";
	public static final String TAG_R = "r";
	public static final String TAG_R_EMBED = TAG_PREFIX_R + "embed";
	public static final String TAG_R_ID = TAG_PREFIX_R + "id";
	public static final String TAG_RELATIVE_FROM = "relativeFrom";
	public static final String TAG_SHAPE_ID = "ShapeID";
	public static final String TAG_REQUIRES = "Requires";
	public static final String TAG_STYLE = "style";
	public static final String TAG_T = "t";
	public static final String TAG_TX_BOX = "txBox";
	public static final String TAG_TYPE = "Type";
	public static final String TAG_URI = "uri";
	public static final String TAG_V_F = TAG_PREFIX_V + "f";
	public static final String TAG_V_FILL = TAG_PREFIX_V + "fill";
	public static final String TAG_V_FORMULAS = TAG_PREFIX_V + "formulas";
	public static final String TAG_V_GROUP = TAG_PREFIX_V + "group";
	public static final String TAG_V_IMAGEDATA = TAG_PREFIX_V + "imagedata";
	public static final String TAG_V_PATH = TAG_PREFIX_V + "path";
	public static final String TAG_V_SHAPE = TAG_PREFIX_V + "shape";
	public static final String TAG_V_SHAPETYPE = TAG_PREFIX_V + "shapetype";
	public static final String TAG_V_STROKE = TAG_PREFIX_V + "stroke";
	public static final String TAG_V_TEXTBOX = TAG_PREFIX_V + "textbox";
	public static final String TAG_V_TXBX_CONTENT = TAG_PREFIX_V + "txbxContent";
	public static final String TAG_VAL = "val";
	public static final String TAG_W = "w";
	public static final String TAG_W_ABSTRACT_NUM = TAG_PREFIX_W + "abstractNum";
	public static final String TAG_W_ABSTRACT_NUM_ID = TAG_PREFIX_W + "abstractNumId";
	public static final String TAG_W_ANCHOR = TAG_PREFIX_W + "anchor";
	public static final String TAG_W_ANNOTATION_REF = TAG_PREFIX_W + "annotationRef";
	public static final String TAG_W_ASCII = TAG_PREFIX_W + "ascii";
	public static final String TAG_W_AUTHOR = TAG_PREFIX_W + "author";
	public static final String TAG_W_BODY = TAG_PREFIX_W + "body";
	public static final String TAG_W_B = TAG_PREFIX_W + "b";
	public static final String TAG_W_BR = TAG_PREFIX_W + "br";
	public static final String TAG_W_BOOKMARK_END = TAG_PREFIX_W + "bookmarkEnd";
	public static final String TAG_W_BOOKMARK_START = TAG_PREFIX_W + "bookmarkStart";
	public static final String TAG_W_BOTTOM = TAG_PREFIX_W + "bottom";
	public static final String TAG_W_COLOR = TAG_PREFIX_W + "color";
	public static final String TAG_W_SETTINGS = TAG_PREFIX_W + "settings";
	public static final String TAG_W_DEFAULT_TABLE_STYLE = TAG_PREFIX_W + "defaultTableStyle";
	public static final String TAG_W_COMMENT = TAG_PREFIX_W + "comment";
	public static final String TAG_W_COMMENTS = TAG_PREFIX_W + "comments";
	public static final String TAG_W_COMMENT_RANGE_END = TAG_PREFIX_W + "commentRangeEnd";
	public static final String TAG_W_COMMENT_RANGE_START = TAG_PREFIX_W + "commentRangeStart";
	public static final String TAG_W_COMMENT_REFERENCE = TAG_PREFIX_W + "commentReference";
	public static final String TAG_W_CONTINUATION_SEPARATOR = TAG_PREFIX_W + "continuationSeparator";
	public static final String TAG_W_CS = TAG_PREFIX_W + "cs";
	public static final String TAG_W_DRAWING = TAG_PREFIX_W + "drawing";
	public static final String TAG_W_END = TAG_PREFIX_W + "end";
	public static final String TAG_W_FILL = TAG_PREFIX_W + "fill";
	public static final String TAG_W_FLD_CHAR = TAG_PREFIX_W + "fldChar";
	public static final String TAG_W_FLD_CHAR_TYPE = TAG_PREFIX_W + "fldCharType";
	public static final String TAG_W_FOOTER_REFERENCE = TAG_PREFIX_W + "footerReference";
	public static final String TAG_W_FOOTNOTE = TAG_PREFIX_W + "footnote";
	public static final String TAG_W_FOOTNOTES = TAG_PREFIX_W + "footnotes";
	public static final String TAG_W_FOOTNOTE_REF = TAG_PREFIX_W + "footnoteRef";
	public static final String TAG_W_FOOTNOTE_REFERENCE = TAG_PREFIX_W + "footnoteReference";
	public static final String TAG_W_GRID_COL = TAG_PREFIX_W + "gridCol";
	public static final String TAG_W_GRID_SPAN = TAG_PREFIX_W + "gridSpan";
	public static final String TAG_W_H = TAG_PREFIX_W + "h";
	public static final String TAG_W_HANSI = TAG_PREFIX_W + "hAnsi";
	public static final String TAG_W_HEADER = TAG_PREFIX_W + "header";
	public static final String TAG_W_HEADER_REFERENCE = TAG_PREFIX_W + "headerReference";
	public static final String TAG_W_HIGHLIGHT = TAG_PREFIX_W + "highlight";
	public static final String TAG_W_HYPERLINK = TAG_PREFIX_W + "hyperlink";
	public static final String TAG_W_I = TAG_PREFIX_W + "i";
	public static final String TAG_W_ID = TAG_PREFIX_W + "id";
	public static final String TAG_W_ILVL = TAG_PREFIX_W + "ilvl";
	public static final String TAG_W_IND = TAG_PREFIX_W + "ind";
	public static final String TAG_W_INITIALS = TAG_PREFIX_W + "initials";
	public static final String TAG_W_INSTR_TEXT = TAG_PREFIX_W + "instrText";
	public static final String TAG_W_JC = TAG_PREFIX_W + "jc";
	public static final String TAG_W_LEFT = TAG_PREFIX_W + "left";
	public static final String TAG_W_LVL = TAG_PREFIX_W + "lvl";
	public static final String TAG_W_LVL_OVERRIDE = TAG_PREFIX_W + "lvlOverride";
	public static final String TAG_W_NAME = TAG_PREFIX_W + "name";
	public static final String TAG_W_NO_PROOF = TAG_PREFIX_W + "noProof";
	public static final String TAG_W_NUM = TAG_PREFIX_W + "num";
	public static final String TAG_W_NUM_ID = TAG_PREFIX_W + "numId";
	public static final String TAG_W_NUM_PR = TAG_PREFIX_W + "numPr";
	public static final String TAG_W_NUM_STYLE_LINK = TAG_PREFIX_W + "numStyleLink";
	public static final String TAG_W_NUMBERING = TAG_PREFIX_W + "numbering";
	public static final String TAG_W_OBJECT = TAG_PREFIX_W + "object";
	public static final String TAG_W_OBJECT_EMBED = TAG_PREFIX_W + "objectEmbed";
	public static final String TAG_W_ORIENTATION = TAG_PREFIX_W + "orientation";
	public static final String TAG_W_P = TAG_PREFIX_W + "p";
	public static final String TAG_W_P_PR = TAG_PREFIX_W + "pPr";
	public static final String TAG_W_P_STYLE = TAG_PREFIX_W + "pStyle";
	public static final String TAG_W_PG_MAR = TAG_PREFIX_W + "pgMar";
	public static final String TAG_W_PG_SZ = TAG_PREFIX_W + "pgSz";
	public static final String TAG_W_R = TAG_PREFIX_W + "r";
	public static final String TAG_W_R_FONTS = TAG_PREFIX_W + "rFonts";
	public static final String TAG_W_R_PR = TAG_PREFIX_W + "rPr";
	public static final String TAG_W_R_STYLE = TAG_PREFIX_W + "rStyle";
	public static final String TAG_W_RIGHT = TAG_PREFIX_W + "right";
	public static final String TAG_W_SECT_PR = TAG_PREFIX_W + "sectPr";
	public static final String TAG_W_SEPARATOR = TAG_PREFIX_W + "separator";
	public static final String TAG_W_SHD = TAG_PREFIX_W + "shd";
	public static final String TAG_W_START = TAG_PREFIX_W + "start";
	public static final String TAG_W_START_OVERRIDE = TAG_PREFIX_W + "startOverride";
	public static final String TAG_W_STRIKE = TAG_PREFIX_W + "strike";
	public static final String TAG_W_STYLE = TAG_PREFIX_W + "style";
	public static final String TAG_W_STYLE_ID = TAG_PREFIX_W + "styleId";
	public static final String TAG_W_STYLES = TAG_PREFIX_W + "styles";
	public static final String TAG_W_SZ = TAG_PREFIX_W + "sz";
	public static final String TAG_W_T = TAG_PREFIX_W + "t";
	public static final String TAG_W_TBL = TAG_PREFIX_W + "tbl";
	public static final String TAG_W_TBL_GRID = TAG_PREFIX_W + "tblGrid";
	public static final String TAG_W_TBL_LAYOUT = TAG_PREFIX_W + "tblLayout";
	public static final String TAG_W_TBL_PR = TAG_PREFIX_W + "tblPr";
	public static final String TAG_W_TBL_STYLE = TAG_PREFIX_W + "tblStyle";
	public static final String TAG_W_TBL_INDENT = TAG_PREFIX_W + "tblInd";
	public static final String TAG_W_TC = TAG_PREFIX_W + "tc";
	public static final String TAG_W_TC_BORDERS = TAG_PREFIX_W + "tcBorders";
	public static final String TAG_W_TC_FIT_TEXT = TAG_PREFIX_W + "tcFitText";
	public static final String TAG_W_TC_PR = TAG_PREFIX_W + "tcPr";
	public static final String TAG_W_TOP = TAG_PREFIX_W + "top";
	public static final String TAG_W_TR = TAG_PREFIX_W + "tr";
	public static final String TAG_W_TXBX_CONTENT = TAG_PREFIX_W + "txbxContent";
	public static final String TAG_W_TYPE = TAG_PREFIX_W + "type";
	public static final String TAG_W_U = TAG_PREFIX_W + "u";
	public static final String TAG_W_VALUE = TAG_PREFIX_W + "val";
	public static final String TAG_W_VERT_ALIGN = TAG_PREFIX_W + "vertAlign";
	public static final String TAG_W_VMERGE = TAG_PREFIX_W + "vMerge";
	public static final String TAG_W_W = TAG_PREFIX_W + "w";
	public static final String TAG_W10_WRAP = TAG_PREFIX_W10 + "wrap";
	public static final String TAG_WP_ALIGN = TAG_PREFIX_WP + "align";
	public static final String TAG_WP_ANCHOR = TAG_PREFIX_WP + "anchor";
	public static final String TAG_WP_C_NV_GRAPHIC_FRAME_PR = TAG_PREFIX_WP + "cNvGraphicFramePr";
	public static final String TAG_WP_DOC_PR = TAG_PREFIX_WP + "docPr";
	public static final String TAG_WP_EFFECT_EXTENT = TAG_PREFIX_WP + "effectExtent";
	public static final String TAG_WP_EXTENT = TAG_PREFIX_WP + "extent";
	public static final String TAG_WP_INLINE = TAG_PREFIX_WP + "inline";
	public static final String TAG_WP_POS_OFFSET = TAG_PREFIX_WP + "posOffset";
	public static final String TAG_WP_POSITION_H = TAG_PREFIX_WP + "positionH";
	public static final String TAG_WP_POSITION_V = TAG_PREFIX_WP + "positionV";
	public static final String TAG_WP_SIMPLE_POS = TAG_PREFIX_WP + "simplePos";
	public static final String TAG_WP_WRAP_NONE = TAG_PREFIX_WP + "wrapNone";
	public static final String TAG_WPC_BG = TAG_PREFIX_WPC + "bg";
	public static final String TAG_WPC_WHOLE = TAG_PREFIX_WPC + "whole";
	public static final String TAG_WPC_WPC = TAG_PREFIX_WPC + "wpc";
	public static final String TAG_WPG_C_NV_GRP_SP_PR = TAG_PREFIX_WPG + "cNvGrpSpPr";
	public static final String TAG_WPG_GRP_SP_PR = TAG_PREFIX_WPG + "grpSpPr";
	public static final String TAG_WPG_WGP = TAG_PREFIX_WPG + "wgp";
	public static final String TAG_WPS_BODY_PR = TAG_PREFIX_WPS + "bodyPr";
	public static final String TAG_WPS_C_NV_PR = TAG_PREFIX_WPS + "cNvPr";
	public static final String TAG_WPS_C_NV_SP_PR = TAG_PREFIX_WPS + "cNvSpPr";
	public static final String TAG_WPS_SP_PR = TAG_PREFIX_WPS + "spPr";
	public static final String TAG_WPS_TXBX = TAG_PREFIX_WPS + "txbx";
	public static final String TAG_WPS_WSP = TAG_PREFIX_WPS + "wsp";
	public static final String TAG_X = "x";
	public static final String TAG_XML_SPACE = TAG_PREFIX_XML + "space";
	public static final String TAG_XMLNS_A = TAG_PREFIX_XMLNS + "a";
	public static final String TAG_XMLNS_A14 = TAG_PREFIX_XMLNS + "a14";
	public static final String TAG_XMLNS_M = TAG_PREFIX_XMLNS + "m";
	public static final String TAG_XMLNS_MC = TAG_PREFIX_XMLNS + "mc";
	public static final String TAG_XMLNS_O = TAG_PREFIX_XMLNS + "o";
	public static final String TAG_XMLNS_PIC = TAG_PREFIX_XMLNS + "pic";
	public static final String TAG_XMNLS_R = TAG_PREFIX_XMLNS + "r";
	public static final String TAG_XMLNS_V = TAG_PREFIX_XMLNS + "v";
	public static final String TAG_XMLNS_W = TAG_PREFIX_XMLNS + "w";
	public static final String TAG_XMLNS_W10 = TAG_PREFIX_XMLNS + "w10";
	public static final String TAG_XMLNS_W14 = TAG_PREFIX_XMLNS + "w14";
	public static final String TAG_XMLNS_WNE = TAG_PREFIX_XMLNS + "wne";
	public static final String TAG_XMLNS_WP = TAG_PREFIX_XMLNS + "wp";
	public static final String TAG_XMLNS_WP14 = TAG_PREFIX_XMLNS + "wp14";
	public static final String TAG_XMLNS_WPC = TAG_PREFIX_XMLNS + "wpc";
	public static final String TAG_XMLNS_WPG = TAG_PREFIX_XMLNS + "wpg";
	public static final String TAG_XMLNS_WPI = TAG_PREFIX_XMLNS + "wpi";
	public static final String TAG_XMLNS_WPS = TAG_PREFIX_XMLNS + "wps";
	public static final String TAG_Y = "y";

	public static final String SCHEMAS_DRAWING_ML_2006_PICTURE = "http://schemas.openxmlformats.org/drawingml/2006/picture";
	public static final String VERTALIGN_SUPERSCRIPT = "superscript";
	public static final String VERTALIGN_SUBSCRIPT = "subscript";
	public static final String SPACE_PRESERVE = "preserve";
	public static final String SCHEMAS_OFFICE_WORD_2010_WORD_ML = "http://schemas.microsoft.com/office/word/2010/wordml";
	public static final String SCHEMAS_OFFICE_WORD_2010_WORD_PROCESSING_DRAWING = "http://schemas.microsoft.com/office/word/2010/wordprocessingDrawing";
	public static final String SCHEMAS_OFFICE_WORD_2010_WORD_PROCESSING_CANVAS = "http://schemas.microsoft.com/office/word/2010/wordprocessingCanvas";
	public static final String SCHEMAS_OFFICE_WORD_2010_WORD_PROCESSING_GROUP = "http://schemas.microsoft.com/office/word/2010/wordprocessingGroup";
	public static final String SCHEMAS_OFFICE_WORD_2010_WORD_PROCESSING_SHAPE = "http://schemas.microsoft.com/office/word/2010/wordprocessingShape";
	public static final String SCHEMAS_OFFICE_WORD_2010_WORD_PROCESSING_INK = "http://schemas.microsoft.com/office/word/2010/wordprocessingInk";

	public static final String GRAPHIC_LOCAL_URI = "{28A0092B-C50C-407E-A947-70E740481C1C}";
	/**
	 * The author name written on created comments
	 */
	public static final String ANNOTATION_AUTHOR = "RGT";

	/**
	 * ANNOTATION CONTENT TYPE used when an annotation is created
	 */
	public static final String CONTENT_TYPE_COMMENTS = "application/vnd.openxmlformats-officedocument.wordprocessingml.comments+xml";

	/**
	 * Created by processComments when the package has no comments part yet, with the content type
	 * above.
	 */
	public static final String PART_DOCUMENT_COMMENTS = "word/comments.xml";

	/**
	 * Created by processFootnotes when absent, seeded with the separator and continuation
	 * separator footnotes.
	 */
	public static final String PART_DOCUMENT_FOOTNOTES = "word/footnotes.xml";

	/**
	 * Concatenates, in document order, the text of every w:t element under the node; other nodes
	 * only contribute their children, so a bare text node outside w:t, such as indentation
	 * whitespace, adds "". Example: a w:p with runs holding w:t "Hel" and w:t "lo" yields "Hello".
	 */
	private static String getText(Node command) {
		if (command.getNodeName().equals(TAG_W_T)) {
			return command.getTextContent();
		} else {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < command.getChildNodes().getLength(); i++) {
				builder.append(getText(command.getChildNodes().item(i)));
			}
			return builder.toString();
		}
	}

	public static Predicate<Element> hasText(String str) {
		// Only w:p elements can match, and the comparison is exact: case, spaces and text split
		// across several runs all count, since runs are joined without separators.
		return (command) -> command.getNodeName().equals(TAG_W_P) && getText(command).equals(str);
	}

	public static Predicate<Element> isEqual(Element element) {
		// Uses equals, not the DOM's structural isEqualNode, so it is meant to find the given node
		// object itself.
		return (command) -> command.equals(element);
	}

	private static String attributeTagValue(Node element, String tagName, String attrName) {
		// Reads attrName from the first child element named tagName, or returns null when there is
		// no such child; for example (style, w:name, w:val) gives a style's display name.
		Element child = DomUtil.firstChildElement(element, DomUtil.hasTagName(tagName));
		return child == null ? null : DomUtil.attributeValue(child, attrName);
	}

	/**
	 * Traverses the host document and performs the given action on each orphan
	 * node. Walking of the host document is interrupted when the required comment
	 * reference is found, causing the method to return it.
	 * 
	 * @param command   a W_P node
	 * @param predicate identifier for the reference to look for
	 * @param action    what to do with each orphan node
	 * @return the reference found, null otherwise
	 */
	public static Element find(Node command, Predicate<Element> predicate, Consumer<Node> action) {
		// First searches inside command's own subtree; the climbing loop below runs only when
		// nothing there matched.
		Element result = recursiveFind(command, predicate, action);
		if (result == null) {
			// Each pass looks for the next sibling element of the current node; when there is none
			// it moves up to the parent. The node just left goes to action after its sibling and
			// parent have been read, so an action that detaches it does not lose the walk's
			// position. The loop ends at a match candidate or at a node with no parent, in which
			// case null is returned.
			while (command.getParentNode() != null && result == null) {
				Node ref = command;
				result = DomUtil.nextSiblingElement(command);
				if (result == null) {
					command = command.getParentNode();
				}
				action.accept(ref);
			}
			// A sibling that does not itself match is searched again from scratch: its subtree
			// first, then its own following siblings and ancestors. Example: a paragraph p1 with
			// no match and a next sibling p2: action(p1) runs, then find(p2) searches inside p2
			// and onwards.
			if (result != null && !predicate.test(result)) {
				result = find(result, predicate, action);
			}
		}
		return result;
	}

	/**
	 * Depth-first, pre-order search that stops at the first match. An element is tested before its
	 * children, so a matching element's descendants are never searched. Text and other non-element
	 * nodes are still recursed into (they yield nothing) and become orphans.
	 */
	private static Element recursiveFind(Node parent, Predicate<Element> predicate, Consumer<Node> action) {
		Element result = null;
		List<Node> orphans = new ArrayList<>();
		// The loop condition stops at the first child whose subtree holds a match; that child is
		// not an orphan, but its earlier siblings are.
		for (int i = 0; result == null && i < parent.getChildNodes().getLength(); i++) {
			Node child = parent.getChildNodes().item(i);
			if (child instanceof Element element && predicate.test(element)) {
				result = element;
			} else {
				result = recursiveFind(child, predicate, action);
			}
			if (result == null) {
				orphans.add(child);
			}
		}
		// Action runs only after the loop, so the child list is not changed while it is being
		// indexed. Because the recursion has already applied action inside each child, deeper
		// orphans are reported before their shallower ones.
		orphans.forEach(action);
		return result;
	}

	/**
	 * Display name to styleId for character styles, filled once by the constructor; a later style
	 * with the same name overwrites the earlier one.
	 */
	private HashMap<String, String> characterStyleIds = new HashMap<>();
	/**
	 * Highest w:id seen among existing comments, set by processComments; stays 0 when the part is
	 * new.
	 */
	private int commentsIndex;
	/**
	 * Instance initializers run after super(origin) returns, so the package models are already
	 * loaded when document.xml is fetched here.
	 */
	private Document domDocument = getModel(PART_DOCUMENT);
	/**
	 * Next footnote id to hand out, seeded by processFootnotes and advanced by footnoteId.
	 */
	private int footnoteIndex;
	/**
	 * Part path returned by the most recent addOle call; null before any.
	 */
	private String lastEmbeddingPartPath;
	private String lastMediaPartPath;
	/**
	 * Paragraph or linked style id to w:abstractNumId, built by processNumbering.
	 */
	private HashMap<String, String> numberings = new HashMap<>();
	/**
	 * Next w:numId value, seeded by processNumbering from the existing numIds and advanced by
	 * numberId.
	 */
	private int numberingIndex = 0;
	/**
	 * Default page is A4 with size ordered {height, width} and margins ordered {bottom, left,
	 * right, top}, all margins zero, matching the order used by setPageProperties.
	 */
	private WordPage page = new WordPage(new int[] { PaperSize.A4.height, PaperSize.A4.width }, new int[] { 0, 0, 0, 0 });
	private HashMap<String, String> paragraphStyleIds = new HashMap<>();
	private HashMap<String, String> tableStyleIds = new HashMap<>();
	/**
	 * w:val of the w:defaultTableStyle in settings.xml, or null when settings declares none.
	 */
	private String defaultTableStyle;
	/**
	 * w:jc value from the default table style's w:tblPr, one of the ALIGNMENT_ values when set;
	 * null when there is no default table style or it has no jc.
	 */
	protected String tableAlignment;

	public WordDocument(String origin) throws IOException {
		super(origin);
		// Retrieve default table style id
		Document settings = readModel(PART_DOCUMENT_SETTINGS);
		Iterator<Element> iter = DomUtil.elementsInPath(settings, DomUtil.tagPath(TAG_W_SETTINGS, TAG_W_DEFAULT_TABLE_STYLE)).iterator();
		// Keeps the value of the last w:defaultTableStyle found; with none, defaultTableStyle
		// stays null.
		while (iter.hasNext()) {
			defaultTableStyle = DomUtil.attributeValue(iter.next(), TAG_W_VALUE);
		}

		// Set styles from document model
		Document styles = getModel(PART_DOCUMENT_STYLES);
		// Styles are indexed by display name (w:name/@w:val), not by id; the get*StyleId methods
		// fall back to ids separately.
		for (Element style : DomUtil.elementsInPath(styles, DomUtil.tagPath(TAG_W_STYLES, TAG_W_STYLE)) ) {

			String type = DomUtil.attributeValue(style, TAG_W_TYPE);
			String styleId = DomUtil.attributeValue(style, TAG_W_STYLE_ID);
			String name = attributeTagValue(style, TAG_W_NAME, TAG_W_VALUE);

			// Only table, paragraph and character styles are indexed; numbering styles and other
			// types are skipped.
			if (type.equals("table")) {
				tableStyleIds.put(name, styleId);
			} else if (type.equals("paragraph")) {
				paragraphStyleIds.put(name, styleId);
			} else if (type.equals("character")) {
				characterStyleIds.put(name, styleId);
			}

			// Case-insensitive id match; with a null defaultTableStyle, equalsIgnoreCase(null) is
			// false, so tableAlignment stays null.
			if (styleId.equalsIgnoreCase(defaultTableStyle)) {
				// getOrCreateElement gives an element to search even when the style has no
				// w:tblPr; then the jc lookup returns null.
				tableAlignment = attributeTagValue(DomUtil.getOrCreateElement(style, TAG_W_TBL_PR), TAG_W_JC, TAG_W_VALUE);
			}
		}
	}

	public String addHyperlink(String target) {
		Relationships rels = getRelationships(PART_DOCUMENT_RELS);
		// Creates a document.xml relationship for the target and returns what createRelation
		// returns for it. Targets starting with "#" are bookmarks inside the document, so they get
		// an empty target mode; any other target is marked External.
		return rels.createRelation(target, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/hyperlink", target.startsWith("#") ? "" : "External");
	}

	@Override
	public String addMedia(String name, ImageType imgType, MediaData data) {

		// Registers the default content type for the image extension before the part is stored, so
		// the package declares a type for it.
		getOrCreateDefaultContentType(imgType.extension, imgType.mime);
		// The file name is the given name with the extension appended directly; addAutoNumMedia
		// decides the final stored path, which is kept for getLastMediaPartPath.
		lastMediaPartPath = addAutoNumMedia(name + imgType.extension, data);

		Relationships rels = getRelationships(PART_DOCUMENT_RELS);
		// The target is the stored path after its first "/", so a path like word/media/x.png
		// becomes media/x.png, relative to document.xml.
		return rels.createRelation(lastMediaPartPath.substring(lastMediaPartPath.indexOf("/") + 1),
				"http://schemas.openxmlformats.org/officeDocument/2006/relationships/image");
	}

	public String addOle(String name, byte[] embedding) throws IOException {

		// All embeddings share the "bin" extension with the OLE object content type; OleWriter
		// receives the raw bytes.
		getOrCreateDefaultContentType("bin", "application/vnd.openxmlformats-officedocument.oleObject");
		lastEmbeddingPartPath = addAutoNumEmbedding(name, new OleWriter(embedding));

		Relationships rels = getRelationships(PART_DOCUMENT_RELS);
		// Same relative-target rule as addMedia: the part path after its first "/" becomes the
		// relationship target.
		return rels.createRelation(lastEmbeddingPartPath.substring(lastEmbeddingPartPath.indexOf("/") + 1),
				"http://schemas.openxmlformats.org/officeDocument/2006/relationships/oleObject");
	}

	private String formatStyleId(String styleId) {
		// Turns a display name into a likely style id by dropping spaces and underscores: "Heading
		// 1" becomes "Heading1" and "Body_Text" becomes "BodyText"; null gives "".
		return styleId == null ? "" : styleId.replaceAll("[ _]", "");
	}

	public String getCharacterStyleId(String characterName) {
		String formatedName = formatStyleId(characterName);
		// Lookup order is exact display name, then the stripped name if it is already a known
		// style id, then the id of "Default Paragraph Font", which is null if the document has no
		// such style. Example: "Strong Emphasis" with no style of that name but an id
		// "StrongEmphasis" returns "StrongEmphasis".
		return characterStyleIds.containsKey(characterName) ? characterStyleIds.get(characterName) : //
				characterStyleIds.containsValue(formatedName) ? formatedName :characterStyleIds.get(DEFAULT_CHARACTER_STYLE);
	}

	/**
	 * The document.xml model fetched when the object was built.
	 */
	public Document getDomDocument() {
		return domDocument;
	}

	/**
	 * Returns the first entry that FontFamily.ofCssName does not recognise, taken as a concrete
	 * font name; only when every entry is a recognised family does it return the default font of
	 * the first one. Example: ["serif", "Arial"], where ofCssName knows serif but not Arial, gives
	 * "Arial". An empty list returns null.
	 */
	public String getFont(List<String> names) throws IOException {
		String name = null;
		FontFamily font = null;
		for (String guess : names) {
			FontFamily candidate = FontFamily.ofCssName(guess);
			if (candidate == null && name == null) {
				name = guess;
			} else if (candidate != null && font == null){
				font = candidate;
			}
		}
		if (name == null && font != null) {
			name = font.defaultFont;
		}
			
		return name;
	}

	/**
	 * Path of the media part stored by the latest addMedia call; null before any.
	 */
	public String getLastMediaPartPath() {
		return lastMediaPartPath;
	}

	public String getNumberingId(String styleId) {
		// Returns the abstractNumId mapped to the style id by processNumbering, or null when the
		// style is unmapped or processNumbering has not run yet.
		return numberings.get(styleId);
	}

	public WordPage getPage() {
		return page;
	}

	public String getParagraphStyleId(String paragraphName) {
		String formatedName = formatStyleId(paragraphName);
		// Same order as getCharacterStyleId, but the final fallback is the id of the "Body Text"
		// paragraph style.
		return paragraphStyleIds.containsKey(paragraphName) ? paragraphStyleIds.get(paragraphName) : //
				paragraphStyleIds.containsValue(formatedName) ? formatedName :paragraphStyleIds.get(DEFAULT_PARAGRAPH_STYLE);
	}

	public String getTableStyleId(String styleName) {
		String formatedName = formatStyleId(styleName);
		// Unlike the paragraph and character lookups there is no default style fallback, so an
		// unknown name returns null.
		return tableStyleIds.containsKey(styleName) ? tableStyleIds.get(styleName) : //
				tableStyleIds.containsValue(formatedName) ? formatedName : null;
	}

	/**
	 * Matches style ids case-insensitively and stops at the first match, even if that style has no
	 * w:pPr or w:ind; the result is the raw w:left string of w:ind, or null.
	 */
	public String getParaIndent(String styleId) {
		// Extract indent from style
		String indent = null;
		// Reads the styles part through readModel each call, rather than the styles model used in
		// the constructor.
		Document styles = readModel(PART_DOCUMENT_STYLES);
		Iterator<Element> styleIter = DomUtil.elementsInPath(styles, //
				DomUtil.tagPath(TAG_W_STYLES, TAG_W_STYLE)).iterator();
		while (styleIter.hasNext()) {
			Element style = styleIter.next();
			if (styleId.equalsIgnoreCase(DomUtil.attributeValue(style, TAG_W_STYLE_ID))) {
				Element paragraphView = DomUtil.getElement(style, TAG_W_P_PR);
				if (paragraphView != null) {
					indent = attributeTagValue(paragraphView, TAG_W_IND, TAG_W_LEFT);
				}
				break;
			}
		}
		return indent;
	}

	public int numberId() {
		// Post-increment: returns the current value and then advances it. Example: existing numIds
		// 1, 2 and 5 leave numberingIndex at 6 after processNumbering, so the first two calls
		// return 6 and 7.
		return numberingIndex++;
	}

	public Element processComments() {
		Document document = getModel(PART_DOCUMENT_COMMENTS);

		// No comments part yet: build an empty w:comments root declaring the namespaces that
		// comment content may use, register its content type and keep it in addedModels as a new
		// part.
		if (document == null) {
			document = getDocumentBuilder().newDocument();
			Element root = document.createElement(TAG_W_COMMENTS);
			root.setAttribute("xmlns:wpc", "http://schemas.microsoft.com/office/word/2010/wordprocessingCanvas");
			root.setAttribute("xmlns:mc", "http://schemas.openxmlformats.org/markup-compatibility/2006");
			root.setAttribute("xmlns:o", "urn:schemas-microsoft-com:office:office");
			root.setAttribute("xmlns:r", "http://schemas.openxmlformats.org/officeDocument/2006/relationships");
			root.setAttribute("xmlns:m", "http://schemas.openxmlformats.org/officeDocument/2006/math");
			root.setAttribute("xmlns:v", "urn:schemas-microsoft-com:vml");
			root.setAttribute("xmlns:wp14", SCHEMAS_OFFICE_WORD_2010_WORD_PROCESSING_DRAWING);
			root.setAttribute(TAG_XMLNS_WP, "http://schemas.openxmlformats.org/drawingml/2006/wordprocessingDrawing");
			root.setAttribute("xmlns:w10", "urn:schemas-microsoft-com:office:word");
			root.setAttribute("xmlns:w", "http://schemas.openxmlformats.org/wordprocessingml/2006/main");
			root.setAttribute("xmlns:w14", SCHEMAS_OFFICE_WORD_2010_WORD_ML);
			root.setAttribute(TAG_XMLNS_WPG, SCHEMAS_OFFICE_WORD_2010_WORD_PROCESSING_GROUP);
			root.setAttribute(TAG_XMLNS_WPI, SCHEMAS_OFFICE_WORD_2010_WORD_PROCESSING_INK);
			root.setAttribute(TAG_XMLNS_WNE, SCHEMAS_OFFICE_WORD_2006_WORD_ML);
			root.setAttribute(TAG_XMLNS_WPS, SCHEMAS_OFFICE_WORD_2010_WORD_PROCESSING_SHAPE);
			// mc:Ignorable lists the w14 and wp14 prefixes declared above, so a consumer that does
			// not know those namespaces may skip their content.
			root.setAttribute(TAG_MC_IGNORABLE, "w14 wp14");
			document.appendChild(root);

			getOrCreatePartContentType(PART_DOCUMENT_COMMENTS, CONTENT_TYPE_COMMENTS);
			addedModels.put(PART_DOCUMENT_COMMENTS, document);
		}

		Element comments = document.getDocumentElement();
		for (Element comment : DomUtil.elementsInPath(getModel(PART_DOCUMENT_COMMENTS), //
				DomUtil.tagPath(TAG_W_COMMENTS, TAG_W_COMMENT))) {
			int id = Integer.parseInt(DomUtil.attributeValue(comment, TAG_W_ID));
			// Keeps the largest existing w:id, without adding one, so commentsIndex holds the
			// highest id in use. An id that is not an integer makes Integer.parseInt throw.
			commentsIndex = commentsIndex < id ? id : commentsIndex;
		}

		Relationships rels = getRelationships(PART_DOCUMENT_RELS);

		// The relationship is added only when document.xml has no comments relationship, so
		// repeated calls do not add duplicates, and an existing part lacking one still gets
		// linked.
		if (!rels.contains("http://schemas.openxmlformats.org/officeDocument/2006/relationships/comments")) {
			rels.createRelation(PART_DOCUMENT_COMMENTS.substring(PART_DOCUMENT_COMMENTS.indexOf("/") + 1),
					"http://schemas.openxmlformats.org/officeDocument/2006/relationships/comments");
		}

		return comments;
	}

	public Element processNumbering() {
		Document document = getModel(PART_DOCUMENT_NUMBERING);

		// A new numbering part gets the same namespace root as the comments part, its content
		// type, and a document.xml relationship; unlike processComments, the relationship is
		// created only in this branch.
		if (document == null) {
			document = getDocumentBuilder().newDocument();
			Element root = document.createElement(TAG_W_NUMBERING);
			root.setAttribute("xmlns:wpc", "http://schemas.microsoft.com/office/word/2010/wordprocessingCanvas");
			root.setAttribute("xmlns:mc", "http://schemas.openxmlformats.org/markup-compatibility/2006");
			root.setAttribute("xmlns:o", "urn:schemas-microsoft-com:office:office");
			root.setAttribute("xmlns:r", "http://schemas.openxmlformats.org/officeDocument/2006/relationships");
			root.setAttribute("xmlns:m", "http://schemas.openxmlformats.org/officeDocument/2006/math");
			root.setAttribute("xmlns:v", "urn:schemas-microsoft-com:vml");
			root.setAttribute("xmlns:wp14", SCHEMAS_OFFICE_WORD_2010_WORD_PROCESSING_DRAWING);
			root.setAttribute(TAG_XMLNS_WP, "http://schemas.openxmlformats.org/drawingml/2006/wordprocessingDrawing");
			root.setAttribute("xmlns:w10", "urn:schemas-microsoft-com:office:word");
			root.setAttribute("xmlns:w", "http://schemas.openxmlformats.org/wordprocessingml/2006/main");
			root.setAttribute("xmlns:w14", SCHEMAS_OFFICE_WORD_2010_WORD_ML);
			root.setAttribute(TAG_XMLNS_WPG, SCHEMAS_OFFICE_WORD_2010_WORD_PROCESSING_GROUP);
			root.setAttribute(TAG_XMLNS_WPI, SCHEMAS_OFFICE_WORD_2010_WORD_PROCESSING_INK);
			root.setAttribute(TAG_XMLNS_WNE, SCHEMAS_OFFICE_WORD_2006_WORD_ML);
			root.setAttribute(TAG_XMLNS_WPS, SCHEMAS_OFFICE_WORD_2010_WORD_PROCESSING_SHAPE);
			root.setAttribute(TAG_MC_IGNORABLE, "w14 wp14");
			document.appendChild(root);

			getOrCreatePartContentType(PART_DOCUMENT_NUMBERING, "application/vnd.openxmlformats-officedocument.wordprocessingml.numbering+xml");
			getRelationships(PART_DOCUMENT_RELS).createRelation("numbering.xml", SCHEMAS_DOCUMENT_2006_RELATIONSHIPS + "/numbering");
			addedModels.put(PART_DOCUMENT_NUMBERING, document);
		}

		Element numbering = document.getDocumentElement();
		for (Element abstractNum : DomUtil.elementsInPath(getModel(PART_DOCUMENT_NUMBERING), //
				DomUtil.tagPath(TAG_W_NUMBERING, TAG_W_ABSTRACT_NUM))) {
			// Each abstractNum can contribute two kinds of mapping to its own id: a linked style
			// when it defines no levels, and the paragraph styles named by its levels.
			String abstractNumId = DomUtil.attributeValue(abstractNum, TAG_W_ABSTRACT_NUM_ID);
			String styleId = null;
			for (Element styleLink : DomUtil.elementsInPath(abstractNum, //
					DomUtil.tagPath(TAG_W_NUM_STYLE_LINK))) {
				styleId = DomUtil.attributeValue(styleLink, TAG_W_VALUE);
				// A numStyleLink counts only when the abstractNum has no w:lvl children, that is
				// when its levels come from the linked style; put overwrites, so such a link
				// replaces any earlier mapping for the same style.
				if (styleId != null //
						&& !DomUtil.elementsInPath(abstractNum, DomUtil.tagPath(TAG_W_LVL)).iterator().hasNext()) {
					numberings.put(styleId, abstractNumId);
				}
			}
			for (Element pStyle : DomUtil.elementsInPath(abstractNum, //
					DomUtil.tagPath(TAG_W_LVL, TAG_W_P_STYLE))) {
				styleId = DomUtil.attributeValue(pStyle, TAG_W_VALUE);
				// For level paragraph styles the first abstractNum to name a style wins. Example:
				// abstractNum 3 naming ListBullet in a level maps ListBullet to 3, but a later
				// level-less abstractNum 7 linking ListBullet remaps it to 7.
				if (styleId != null && !numberings.containsKey(styleId)) {
					numberings.put(styleId, abstractNumId);
				}
			}
		}

		for (Element num : DomUtil.elementsInPath(getModel(PART_DOCUMENT_NUMBERING), //
				DomUtil.tagPath(TAG_W_NUMBERING, TAG_W_NUM))) {
			String numId = DomUtil.attributeValue(num, TAG_W_NUM_ID);
			// Tracks the largest numeric w:numId; missing or empty ids are skipped, and a
			// non-integer one makes Integer.parseInt throw.
			if (numId != null && !numId.isEmpty() && Integer.parseInt(numId) > this.numberingIndex) {
				this.numberingIndex = Integer.parseInt(numId);
			}
		}

		// Moves one past the highest numId so numberId starts on an unused value; calling
		// processNumbering again advances the counter once more even when nothing was added.
		this.numberingIndex++;

		return numbering;
	}

	public Element processFootnotes() {
		Document document = getModel(PART_DOCUMENT_FOOTNOTES);

		// A new footnotes part is seeded with the separator footnote (id -1) and the continuation
		// separator footnote (id 0), then given its content type and a document.xml relationship.
		if (document == null) {
			document = getDocumentBuilder().newDocument();
			Element root = document.createElement(TAG_W_FOOTNOTES);
			root.setAttribute("xmlns:wpc", "http://schemas.microsoft.com/office/word/2010/wordprocessingCanvas");
			root.setAttribute("xmlns:mc", "http://schemas.openxmlformats.org/markup-compatibility/2006");
			root.setAttribute("xmlns:o", "urn:schemas-microsoft-com:office:office");
			root.setAttribute("xmlns:r", "http://schemas.openxmlformats.org/officeDocument/2006/relationships");
			root.setAttribute("xmlns:m", "http://schemas.openxmlformats.org/officeDocument/2006/math");
			root.setAttribute("xmlns:v", "urn:schemas-microsoft-com:vml");
			root.setAttribute("xmlns:wp14", SCHEMAS_OFFICE_WORD_2010_WORD_PROCESSING_DRAWING);
			root.setAttribute(TAG_XMLNS_WP, "http://schemas.openxmlformats.org/drawingml/2006/wordprocessingDrawing");
			root.setAttribute("xmlns:w10", "urn:schemas-microsoft-com:office:word");
			root.setAttribute("xmlns:w", "http://schemas.openxmlformats.org/wordprocessingml/2006/main");
			root.setAttribute("xmlns:w14", SCHEMAS_OFFICE_WORD_2010_WORD_ML);
			root.setAttribute(TAG_XMLNS_WPG, SCHEMAS_OFFICE_WORD_2010_WORD_PROCESSING_GROUP);
			root.setAttribute(TAG_XMLNS_WPI, SCHEMAS_OFFICE_WORD_2010_WORD_PROCESSING_INK);
			root.setAttribute(TAG_XMLNS_WNE, SCHEMAS_OFFICE_WORD_2006_WORD_ML);
			root.setAttribute(TAG_XMLNS_WPS, SCHEMAS_OFFICE_WORD_2010_WORD_PROCESSING_SHAPE);
			root.setAttribute(TAG_MC_IGNORABLE, "w14 wp14");
			document.appendChild(root);

			root.appendChild(createFootnoteElement(document, "separator", "-1"));
			root.appendChild(createFootnoteElement(document, "continuationSeparator", "0"));

			getOrCreatePartContentType(PART_DOCUMENT_FOOTNOTES, "application/vnd.openxmlformats-officedocument.wordprocessingml.footnotes+xml");
			getRelationships(PART_DOCUMENT_RELS).createRelation("footnotes.xml", SCHEMAS_DOCUMENT_2006_RELATIONSHIPS + "/footnotes");
			addedModels.put(PART_DOCUMENT_FOOTNOTES, document);
		}

		Element footnotes = document.getDocumentElement();
		for (Element footnote : DomUtil.elementsInPath(getModel(PART_DOCUMENT_FOOTNOTES), //
				DomUtil.tagPath(TAG_W_FOOTNOTES, TAG_W_FOOTNOTE))) {
			String id = DomUtil.attributeValue(footnote, TAG_W_ID);
			// Tracks the largest numeric w:id; the separator's -1 never raises it, and a
			// non-integer id makes Integer.parseInt throw.
			if (id != null && !id.isEmpty() && Integer.parseInt(id) > this.footnoteIndex) {
				this.footnoteIndex = Integer.parseInt(id);
			}
		}

		// Moves one past the highest id: on a freshly created part the ids are -1 and 0, so
		// footnoteIndex ends at 1 and footnoteId returns 1 first. As with processNumbering, each
		// extra call skips one more id.
		this.footnoteIndex++;

		return footnotes;
	}

	private Element createFootnoteElement(Document document, String footnoteType, String footnoteID) {
		Element footNote = document.createElement(TAG_W_FOOTNOTE);
		footNote.setAttribute(TAG_W_TYPE, footnoteType);
		footNote.setAttribute(TAG_W_ID, footnoteID);

		Element p = document.createElement(TAG_W_P);
		Element r = document.createElement(TAG_W_R);
		// Only the exact type "separator" gets w:separator; any other type gets
		// w:continuationSeparator inside the single paragraph and run.
		if (footnoteType.equals("separator")) {
			r.appendChild(document.createElement(TAG_W_SEPARATOR));
		} else {
			r.appendChild(document.createElement(TAG_W_CONTINUATION_SEPARATOR));
		}
		p.appendChild(r);
		footNote.appendChild(p);
		return footNote;
	}

	public int footnoteId() {
		// Post-increment, like numberId: returns the current id and then advances it.
		return this.footnoteIndex++;
	}

	public void setPageProperties(Element sectProperties) {

		// Starts from A4 and zero margins on every call, so attributes missing from sectProperties
		// are reset to these defaults, not kept from the current page.
		int[] margins = new int[] { 0, 0, 0, 0 };
		int[] size = new int[] { PaperSize.A4.height, PaperSize.A4.width };

		// A null sectProperties yields the default A4 page with zero margins.
		if (sectProperties != null) {
			// getElementsByTagName searches all descendants, and only the first w:pgMar and w:pgSz
			// in document order are read; attribute values must be integers or Integer.parseInt
			// throws.
			NodeList margersListe = sectProperties.getElementsByTagName("w:pgMar");
			NodeList sizeListe = sectProperties.getElementsByTagName("w:pgSz");

			if (sizeListe.getLength() > 0) {
				Element pgSize = (Element) sizeListe.item(0);
				if (pgSize.hasAttribute("w:h")) {
					// w:h fills slot 0 and w:w slot 1, keeping the {height, width} order of the
					// page field.
					size[0] = Integer.parseInt(DomUtil.attributeValue(pgSize, "w:h"));
				}

				if (pgSize.hasAttribute("w:w")) {
					size[1] = Integer.parseInt(DomUtil.attributeValue(pgSize, "w:w"));
				}

			}

			if (margersListe.getLength() > 0) {
				Element Margins = (Element) margersListe.item(0);
				if (Margins.hasAttribute("w:bottom")) {
					// Margins are stored as {bottom, left, right, top}, the same order as the page
					// field's default.
					margins[0] = Integer.parseInt(DomUtil.attributeValue(Margins, "w:bottom"));
				}

				if (Margins.hasAttribute("w:left")) {
					margins[1] = Integer.parseInt(DomUtil.attributeValue(Margins, "w:left"));
				}

				if (Margins.hasAttribute("w:right")) {
					margins[2] = Integer.parseInt(DomUtil.attributeValue(Margins, "w:right"));
				}

				if (Margins.hasAttribute("w:top")) {
					margins[3] = Integer.parseInt(DomUtil.attributeValue(Margins, "w:top"));
				}
			}
		}

		page = new WordPage(size, margins);
	}

	public void setPageProperties(boolean portrait, PaperSize pageSize) {
		// Portrait puts the larger side in the height slot and landscape the smaller, whichever
		// way the PaperSize stores them. Example: a size of 100 by 200 gives {200, 100} for
		// portrait and {100, 200} for landscape.
		int[] dimension = portrait ? new int[] { Math.max(pageSize.height, pageSize.width), Math.min(pageSize.height, pageSize.width) } : //
				new int[] { Math.min(pageSize.height, pageSize.width), Math.max(pageSize.height, pageSize.width) };
		// Only the size changes; the current page's margins are kept.
		page = new WordPage(dimension, page.getMargins());
	}

	public String translateColor(String color) {
		// Maps a six-digit hex color, case-insensitively, to one of the fixed named highlight
		// colors of WordprocessingML. Only exact matches count: "#FF0000" keeps its "#" and
		// "FF0001" is not listed, so both give "none".
		return (switch (color.toUpperCase()) {
			case "00FF00" -> "green";
			case "FF00FF" -> "magenta";
			case "0000FF" -> "blue";
			case "FFFF00" -> "yellow";
			case "00FFFF" -> "cyan";
			case "D3D3D3" -> "lightGray";
			case "000000" -> "black";
			case "008B8B" -> "darkCyan";
			case "00008B" -> "darkBlue";
			case "800080" -> "darkMagenta";
			case "A9A9A9" -> "darkGray";
			case "8B0000" -> "darkRed";
			case "808000" -> "darkYellow";
			case "006400" -> "darkGreen";
			case "FF0000" -> "red";
			case "FFFFFF" -> "white";
			default -> "none";
		});
	}
}
