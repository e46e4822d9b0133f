/*
 * Adds pictures to a worksheet of a spreadsheet package. insertImage first makes sure the sheet
 * has a drawing part, either reusing the one its relationships already point to or creating an
 * empty xdr:wsDr part with its content type, a relationship from the sheet and a drawing element
 * in the sheet. It then stores the image as a new media part, relates it to the drawing part and
 * appends a oneCellAnchor whose picture embeds that relationship id, sized from twips converted to
 * EMU.
 */
package com.lanvebex.catrgn.report.adapter.msexcel;

import com.lanvebex.catrgn.pervasive.util.DomUtil;
import com.lanvebex.catrgn.report.adapter.mediaobject.ImageType;
import com.lanvebex.catrgn.report.adapter.mediaobject.MediaData;
import com.lanvebex.catrgn.report.adapter.mediaobject.TargetExtent;
import com.lanvebex.catrgn.report.adapter.msexcel.constants.ExcelContentTypes;
import com.lanvebex.catrgn.report.adapter.msexcel.constants.ExcelNamespaces;
import com.lanvebex.catrgn.report.adapter.msexcel.constants.ExcelParts;
import com.lanvebex.catrgn.report.adapter.msoffice.OfficeDocument;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Pictures of a worksheet: each sheet gets one drawing part, and each picture a one-cell anchor
 * at a cell (0-based column and row) with the picture's size.
 */
public class Drawing {

	/**
	 * Prefixes joined to local names: xdr is bound by creating the root with its namespace, while
	 * a and r are bound by the xmlns attributes set on the root.
	 */
	static final String XDR = "xdr:";
	static final String A = "a:";

	/** The drawing part of the sheet, created and referenced from the sheet when missing. */
	static String getOrCreateDrawingPart(ExcelDocument model, String sheetPart) {
		final ExcelDocument.RelationShips sheetRels = model.getOrCreateRelationShips(ExcelDocument.getRelationPartOf(sheetPart));
		// The first relationship of drawing type is used; its target is resolved against the sheet
		// part into an absolute part name.
		for (Element rel : sheetRels.rels.values())
			if (ExcelNamespaces.NS_MSOFFICE_2006_RELTYPE_DRAWING.equals(DomUtil.attributeValue(rel, "Type")))
				return ExcelDocument.getTargetAbsolutePath(sheetPart, DomUtil.attributeValue(rel, "Target"));

		final Document drawing = model.documentBuilder.newDocument();
		final Element root = DomUtil.createElementNS(drawing, ExcelNamespaces.NS_MSDRAWING_2006_MSEXCEL, XDR + "wsDr");
		root.setAttribute("xmlns:a", ExcelNamespaces.NS_MSDRAWING_2006_MAIN);
		root.setAttribute("xmlns:r", ExcelNamespaces.NS_MSOFFICE_2006_RELS);
		// Registers the new DOM as a part named from the drawing format; the returned name is then
		// used for the content type and the relationship.
		final String drawingPart = model.addAutoNumModel(ExcelParts.DRAWING_PART_FORMAT, drawing);
		model.getOrCreatePartContentType(drawingPart, ExcelContentTypes.CONTENT_TYPE_MSDRAWING);
		final String rId = sheetRels.createRelation(ExcelDocument.getTargetRelativePath(sheetPart, drawingPart),
			ExcelNamespaces.NS_MSOFFICE_2006_RELTYPE_DRAWING);
		// CT_Worksheet places drawing before legacyDrawing through extLst, so the element is
		// created before the first of those found; an existing drawing element is reused and gets
		// the new id.
		DomUtil.getOrCreateElementBefore(model.getModel(sheetPart).getDocumentElement(), "drawing",
			DomUtil.hasAnyTagName(SheetXSD.AFTER_DRAWING)).setAttribute("r:id", rId);
		return drawingPart;
	}

	public static void insertImage(ExcelDocument model, String sheetPart, ImageType type, String name, String descr, int col,
			int row, MediaData data, TargetExtent extent) {
		final String drawingPart = getOrCreateDrawingPart(model, sheetPart);
		// The type's extension gives both the media part name suffix and the default content type
		// registered for that extension.
		final String mediaPart = model.addAutoNumMedia(ExcelParts.IMAGE_PART_FORMAT + type.extension, data);
		model.getOrCreateDefaultContentType(type.extension, type.mime);
		final String rId = model.getOrCreateRelationShips(ExcelDocument.getRelationPartOf(drawingPart))
			.createRelation(ExcelDocument.getTargetRelativePath(drawingPart, mediaPart), ExcelNamespaces.NS_MSOFFICE_2006_RELTYPE_IMAGE);
		// One id serves as the cNvPr id and in the shape name, e.g. name "Logo" and id 4 give
		// "Logo 4".
		final int id = model.newId(model.drawobjectIds);
		// The anchor extent and the shape transform use the same EMU sizes, so the picture fills
		// the anchor exactly.
		final String cx = Integer.toString(OfficeDocument.convertFromTwipsToEMU(extent.twipsWidth));
		final String cy = Integer.toString(OfficeDocument.convertFromTwipsToEMU(extent.twipsHeight));

		final Element anchor = DomUtil.createElement(model.getModel(drawingPart).getDocumentElement(), XDR + "oneCellAnchor");
		final Element from = DomUtil.createElement(anchor, XDR + "from");
		// col and row are 0-based, so col 0 and row 0 is cell A1; the zero offsets put the picture
		// at the cell's top-left corner.
		DomUtil.createElement(from, XDR + "col").setTextContent(Integer.toString(col));
		DomUtil.createElement(from, XDR + "colOff").setTextContent("0");
		DomUtil.createElement(from, XDR + "row").setTextContent(Integer.toString(row));
		DomUtil.createElement(from, XDR + "rowOff").setTextContent("0");
		DomUtil.createElement(anchor, XDR + "ext", "cx", cx, "cy", cy);
		final Element pic = DomUtil.createElement(anchor, XDR + "pic");
		final Element nvPicPr = DomUtil.createElement(pic, XDR + "nvPicPr");
		DomUtil.createElement(nvPicPr, XDR + "cNvPr", "id", Integer.toString(id), "name", name + " " + id, "descr", descr);
		// noChangeAspect keeps the width-to-height ratio when the picture is resized.
		DomUtil.createElement(DomUtil.createElement(nvPicPr, XDR + "cNvPicPr"), A + "picLocks", "noChangeAspect", "1");
		final Element blipFill = DomUtil.createElement(pic, XDR + "blipFill");
		DomUtil.createElement(blipFill, A + "blip", "r:embed", rId);
		DomUtil.createElement(DomUtil.createElement(blipFill, A + "stretch"), A + "fillRect");
		final Element spPr = DomUtil.createElement(pic, XDR + "spPr");
		final Element xfrm = DomUtil.createElement(spPr, A + "xfrm");
		DomUtil.createElement(xfrm, A + "off", "x", "0", "y", "0");
		DomUtil.createElement(xfrm, A + "ext", "cx", cx, "cy", cy);
		DomUtil.createElement(DomUtil.createElement(spPr, A + "prstGeom", "prst", "rect"), A + "avLst");
		// CT_OneCellAnchor requires clientData after the picture.
		DomUtil.createElement(anchor, XDR + "clientData");
	}
}
