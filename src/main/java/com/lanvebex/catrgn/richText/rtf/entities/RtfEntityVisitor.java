/*
 * Declares the visitor that RtfEntity.accept receives: 84 overloaded visit methods, one per
 * imported type, each returning void and declaring IOException. Twelve parameter types come from
 * the properties packages and the other 72 from the structure packages, which are split into
 * leaves and nodes. None of the methods has a default body, so every implementing class must
 * supply all 84. The overload a call reaches is chosen at compile time from the static type of its
 * argument.
 */
package com.lanvebex.catrgn.richText.rtf.entities;

import com.lanvebex.catrgn.richText.rtf.entities.properties.RtfCharacterTextProperties;
import com.lanvebex.catrgn.richText.rtf.entities.properties.RtfDocumentProperties;
import com.lanvebex.catrgn.richText.rtf.entities.properties.RtfNumberingProperties;
import com.lanvebex.catrgn.richText.rtf.entities.properties.RtfSectionProperties;
import com.lanvebex.catrgn.richText.rtf.entities.properties.RtfStyleProperties;
import com.lanvebex.catrgn.richText.rtf.entities.properties.RtfTableCellProperties;
import com.lanvebex.catrgn.richText.rtf.entities.properties.RtfTableProperties;
import com.lanvebex.catrgn.richText.rtf.entities.properties.RtfTableRowProperties;
import com.lanvebex.catrgn.richText.rtf.entities.properties.RtfTextParagraphProperties;
import com.lanvebex.catrgn.richText.rtf.entities.properties.common.RtfBorderProperties;
import com.lanvebex.catrgn.richText.rtf.entities.properties.common.RtfFontFormattingProperties;
import com.lanvebex.catrgn.richText.rtf.entities.properties.common.RtfHyphenationProperties;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.RtfAnnotation;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.RtfBookmark;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.RtfColor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.RtfDrawingObject;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.RtfFile;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.RtfIndexEntry;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.RtfPicture;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfAuthor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfCategory;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfComments;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfCompany;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfDocumentComments;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfFieldType;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfHyperlinkBase;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfKeywords;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfManager;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfName;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfObjectClass;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfObjectData;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfOperator;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfSubject;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfText;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfTextAfter;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfTextBefore;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfTitle;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.sData.RtfDataField;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.sData.RtfListLevelNumbers;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.sData.RtfListLevelText;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.time.RtfBackupTime;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.time.RtfCreationTime;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.time.RtfPrintTime;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.time.RtfRevisionTime;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfColorTable;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfDocument;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfFileTable;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfFootnote;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfGenerator;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfInformation;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfMathProperties;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfSection;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfXmlNamespaceTable;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.fields.RtfField;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.fields.RtfFieldInstance;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.fields.RtfFieldResult;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.fonts.RtfFont;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.fonts.RtfFontTable;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.headersfooters.RtfHeaderFooter;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.headersfooters.RtfHeadersFooters;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.lists.RtfList;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.lists.RtfListLevel;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.lists.RtfListOverride;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.lists.RtfListOverrideLevel;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.lists.RtfListOverrideTable;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.lists.RtfListTable;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.objects.RtfMath;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.objects.RtfObject;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.objects.RtfObjectResult;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.paragraphs.tables.RtfTable;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.paragraphs.tables.RtfTableCell;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.paragraphs.tables.RtfTableRow;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.paragraphs.texts.RtfCharacterText;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.paragraphs.texts.RtfTextParagraph;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.revisions.RtfRevisionSaveIDTable;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.revisions.RtfRevisionTable;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.styles.RtfCharacterStyle;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.styles.RtfSectionStyle;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.styles.RtfStyleRestrictions;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.styles.RtfStyleSheet;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.styles.RtfTableStyle;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.styles.RtfTextParagraphStyle;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.tablesOfContents.RtfTableOfContents;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.tablesOfContents.RtfTableOfContentsEntry;

import java.io.IOException;

/**
 * Every method declares the same IOException as RtfEntity.accept, so an accept body can call a
 * visit method without catching or wrapping.
 */
public interface RtfEntityVisitor
{
	/**
	 * There is no visit(RtfEntity), so a reference typed only as RtfEntity cannot be passed here
	 * directly and must go through accept; if one parameter type extends another, a parent-typed
	 * reference selects the parent's overload even for a subclass object.
	 */
	void visit(RtfAnnotation roo) throws IOException;

	void visit(RtfAuthor roo) throws IOException;

	/**
	 * RtfBackupTime, RtfCreationTime, RtfPrintTime and RtfRevisionTime are the four types from
	 * structure.leaves.time, each with its own overload.
	 */
	void visit(RtfBackupTime roo) throws IOException;

	void visit(RtfBookmark roo) throws IOException;

	/**
	 * RtfBorderProperties, RtfFontFormattingProperties and RtfHyphenationProperties come from
	 * properties.common, separate from the nine types in properties, and each still needs its own
	 * overload.
	 */
	void visit(RtfBorderProperties roo) throws IOException;

	void visit(RtfCategory roo) throws IOException;

	void visit(RtfCharacterTextProperties roo) throws IOException;

	void visit(RtfCharacterStyle roo) throws IOException;

	void visit(RtfCharacterText roo) throws IOException;

	void visit(RtfColor roo) throws IOException;

	/**
	 * RtfColor and RtfColorTable are separate overloads; nothing in this interface walks from a
	 * table to its entries, so whether visiting the table reaches the colors depends on the
	 * implementation.
	 */
	void visit(RtfColorTable roo) throws IOException;

	void visit(RtfComments roo) throws IOException;

	void visit(RtfCompany roo) throws IOException;

	void visit(RtfCreationTime roo) throws IOException;

	void visit(RtfDataField roo) throws IOException;

	void visit(RtfDocument roo) throws IOException;

	void visit(RtfDocumentComments roo) throws IOException;

	void visit(RtfDocumentProperties roo) throws IOException;

	void visit(RtfDrawingObject roo) throws IOException;

	void visit(RtfField roo) throws IOException;

	/**
	 * RtfField, RtfFieldInstance and RtfFieldResult come from nodes.fields, while RtfFieldType is
	 * a pcData leaf and RtfDataField an sData leaf; handling one of these five does not cover the
	 * others.
	 */
	void visit(RtfFieldInstance roo) throws IOException;

	void visit(RtfFieldResult roo) throws IOException;

	void visit(RtfFieldType roo) throws IOException;

	void visit(RtfFile roo) throws IOException;

	void visit(RtfFileTable roo) throws IOException;

	void visit(RtfFont roo) throws IOException;

	void visit(RtfFontFormattingProperties roo) throws IOException;

	/**
	 * As with colors, RtfFont and RtfFontTable are distinct overloads, and any descent from the
	 * table into its fonts belongs to the implementation.
	 */
	void visit(RtfFontTable roo) throws IOException;

	void visit(RtfFootnote roo) throws IOException;

	void visit(RtfGenerator roo) throws IOException;

	void visit(RtfHeaderFooter roo) throws IOException;

	/**
	 * RtfHeaderFooter and RtfHeadersFooters differ only by the plural and are distinct types with
	 * distinct overloads.
	 */
	void visit(RtfHeadersFooters roo) throws IOException;

	void visit(RtfHyperlinkBase roo) throws IOException;

	void visit(RtfHyphenationProperties roo) throws IOException;

	void visit(RtfIndexEntry roo) throws IOException;

	void visit(RtfInformation roo) throws IOException;

	void visit(RtfKeywords roo) throws IOException;

	/**
	 * The nodes.lists package supplies six types here; the level numbers and level text overloads
	 * take sData leaves, and RtfNumberingProperties comes from properties.
	 */
	void visit(RtfList roo) throws IOException;

	void visit(RtfListLevel roo) throws IOException;

	void visit(RtfListLevelNumbers roo) throws IOException;

	void visit(RtfListLevelText roo) throws IOException;

	void visit(RtfListOverride roo) throws IOException;

	void visit(RtfListOverrideLevel roo) throws IOException;

	void visit(RtfListOverrideTable roo) throws IOException;

	void visit(RtfListTable roo) throws IOException;

	void visit(RtfManager roo) throws IOException;

	void visit(RtfMath roo) throws IOException;

	void visit(RtfMathProperties roo) throws IOException;

	void visit(RtfName roo) throws IOException;

	void visit(RtfNumberingProperties roo) throws IOException;

	void visit(RtfObject roo) throws IOException;

	void visit(RtfObjectClass roo) throws IOException;

	void visit(RtfObjectData roo) throws IOException;

	void visit(RtfObjectResult roo) throws IOException;

	void visit(RtfOperator roo) throws IOException;

	void visit(RtfPicture roo) throws IOException;

	void visit(RtfPrintTime roo) throws IOException;

	void visit(RtfRevisionSaveIDTable roo) throws IOException;

	/**
	 * RtfRevisionSaveIDTable and RtfRevisionTable both come from nodes.revisions.
	 */
	void visit(RtfRevisionTable roo) throws IOException;

	void visit(RtfRevisionTime roo) throws IOException;

	void visit(RtfSection roo) throws IOException;

	void visit(RtfSectionProperties roo) throws IOException;

	void visit(RtfSectionStyle roo) throws IOException;

	void visit(RtfStyleProperties roo) throws IOException;

	void visit(RtfStyleRestrictions roo) throws IOException;

	/**
	 * Six types come from nodes.styles; RtfStyleProperties, visited separately, comes from
	 * properties instead.
	 */
	void visit(RtfStyleSheet roo) throws IOException;

	void visit(RtfSubject roo) throws IOException;

	/**
	 * Tables, rows and cells each have a structure overload and a matching properties overload,
	 * six methods in all.
	 */
	void visit(RtfTable roo) throws IOException;

	void visit(RtfTableProperties roo) throws IOException;

	void visit(RtfTableCell roo) throws IOException;

	void visit(RtfTableCellProperties roo) throws IOException;

	void visit(RtfTableOfContents roo) throws IOException;

	/**
	 * RtfTableOfContents and RtfTableOfContentsEntry come from nodes.tablesOfContents and share no
	 * overload with RtfTable.
	 */
	void visit(RtfTableOfContentsEntry roo) throws IOException;

	void visit(RtfTableRow roo) throws IOException;

	void visit(RtfTableRowProperties roo) throws IOException;

	void visit(RtfTableStyle roo) throws IOException;

	/**
	 * RtfText is a pcData leaf, unlike RtfCharacterText and RtfTextParagraph from
	 * nodes.paragraphs.texts.
	 */
	void visit(RtfText roo) throws IOException;

	void visit(RtfTextAfter roo) throws IOException;

	void visit(RtfTextBefore roo) throws IOException;

	void visit(RtfTextParagraph roo) throws IOException;

	void visit(RtfTextParagraphProperties roo) throws IOException;

	void visit(RtfTextParagraphStyle roo) throws IOException;

	void visit(RtfTitle roo) throws IOException;

	/**
	 * Adding an entity type means a new overload here and an implementation in every class that
	 * implements this interface.
	 */
	void visit(RtfXmlNamespaceTable roo) throws IOException;
}
