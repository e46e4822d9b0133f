/*
 * Writes one xref layer as an inline drawing group. start() opens the run, drawing, inline and
 * group elements, then writes the picture, then one shape for each anchor, each hyperlink and each
 * text area, in that order. It then closes everything it opened, which leaves end() with no work.
 * All elements go through the shared XmlDomHandler, and each method balances its own open/close
 * calls. Shape ids and names come from named counters in the shared Indexes.
 */
package com.lanvebex.catrgn.report.adapter.msword;

import com.lanvebex.catrgn.report.adapter.XrefLayerHandler;
import com.lanvebex.catrgn.report.adapter.mediaobject.ImageType;
import com.lanvebex.catrgn.report.adapter.mediaobject.MediaData;
import com.lanvebex.catrgn.report.adapter.mediaobject.TargetExtent;
import com.lanvebex.catrgn.report.adapter.mediaobject.xreflayer.Anchor;
import com.lanvebex.catrgn.report.adapter.mediaobject.xreflayer.Hyperlink;
import com.lanvebex.catrgn.report.adapter.mediaobject.xreflayer.TextArea;
import com.lanvebex.catrgn.report.adapter.mediaobject.xreflayer.XrefLayer;
import com.lanvebex.catrgn.report.adapter.msoffice.OfficeDocument;
import com.lanvebex.catrgn.report.adapter.msword.dom.XmlDomHandler;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * Writes an xref layer (a picture with its anchors, hyperlinks and text areas)
 * as a drawing group in MS Word format.
 * 
 */
public class DocxXrefLayerHandler extends XrefLayerHandler {

	/**
	 * The class logger
	 */
	public static final Logger LOGGER = Logger.getLogger(DocxXrefLayerHandler.class.getName());

	/**
	 * Target size in twips, used both for the inline extent and for the picture's shape size.
	 */
	private TargetExtent dimensions;

	private GeneratorDocX generator;

	private MediaData imageData;

	private ImageType imageType;

	/**
	 * Shared id counters keyed by "mediaId", "anchorId" and "docPrId". The picture, hyperlinks and
	 * text areas all draw from "mediaId".
	 */
	private GeneratorDocX.Indexes indexes;

	private XmlDomHandler xdh;

	public DocxXrefLayerHandler(final TargetExtent dimensions, final GeneratorDocX generator, final XmlDomHandler xdh,
			final GeneratorDocX.Indexes indexes, final XrefLayer layer, final MediaData imageData, final ImageType imageType) {
		super(dimensions, layer);

		this.dimensions = dimensions;
		this.generator = generator;

		this.imageData = imageData;
		this.imageType = imageType;

		this.indexes = indexes;
		this.xdh = xdh;
	}

    private void createPicture() {
        // Registers the image with the document and gets back the relationship id that a:blip
        // refers to through r:embed.
        String mediaId = this.generator.getDocument().addMedia("word/media/image%d.", this.imageType, this.imageData);
        
        xdh.open("pic:pic");
        xdh.setAttribute("xmlns:pic","http://schemas.openxmlformats.org/drawingml/2006/picture");
        xdh.open("pic:nvPicPr");
        xdh.open("pic:cNvPr");
        // The name is read with get after next has been called on the same key, so the id and the
        // name come from one counter step.
        xdh.setAttribute("id", indexes.next("mediaId"));
        xdh.setAttribute("name", "Picture " + indexes.get("mediaId"));
        xdh.close();
        xdh.addElement("pic:cNvPicPr");
        xdh.close();
        xdh.open("pic:blipFill");
        xdh.open("a:blip");
        xdh.setAttribute("r:embed", mediaId);
        xdh.open("a:extLst");
        xdh.open("a:ext");
        xdh.setAttribute("uri", "{28A0092B-C50C-407E-A947-70E740481C1C}");
        xdh.open("a14:useLocalDpi");
        xdh.setAttribute("xmlns:a14", "http://schemas.microsoft.com/office/drawing/2010/main");
        xdh.setAttribute("val", "0");
        xdh.close();
        // These four closes end, in order, a14:useLocalDpi, a:ext, a:extLst and a:blip.
        xdh.close();
        xdh.close();
        xdh.close();
        xdh.addElement("a:srcRect");
        xdh.open("a:stretch");
        xdh.addElement("a:fillRect");
        xdh.close();
        xdh.close();

        // Despite the name, these values are twips, laid out as x, y, width, height. The picture
        // sits at the group origin and covers the full target extent.
        float[] boundingBoxPt = { 0, 0, dimensions.twipsWidth, dimensions.twipsHeight };
        createShapeProperties("pic:spPr", boundingBoxPt);
        
        // Closes pic:pic; createShapeProperties leaves its own elements balanced.
        xdh.close();
    }
	
	/**
	 * Writes a transform, with a:off taken from boundingBox[0..1] and a:ext from
	 * boundingBox[2..3], each converted from twips to EMU. It then writes a rectangle geometry, no
	 * fill and no outline. The array must hold at least four twips values.
	 */
	private void createShapeProperties(String name, float[] boundingBox) {
		xdh.open(name);
		xdh.open("a:xfrm");
		xdh.open("a:off");
		xdh.setAttribute("x", printTwipsInEmu(boundingBox[0]));
		xdh.setAttribute("y", printTwipsInEmu(boundingBox[1]));
		xdh.close();
		xdh.open("a:ext");
		xdh.setAttribute("cx", printTwipsInEmu(boundingBox[2]));
		xdh.setAttribute("cy", printTwipsInEmu(boundingBox[3]));
		xdh.close();
		xdh.close();
		xdh.open("a:prstGeom");
		xdh.setAttribute("prst", "rect");
		xdh.addElement("a:avLst");
		xdh.close();
		xdh.addElement("a:noFill");
		xdh.open("a:ln");
		xdh.addElement("a:noFill");
		xdh.close();
		xdh.close();
	}

	@Override
	public void end() throws IOException {
		// nothing to do, all xml elements are already closed by start()
	}

	@Override
	protected void generate(Anchor anchor) throws IOException {
		// Only the id is copied into the model Anchor handed to the generator.
		com.lanvebex.catrgn.report.adapter.model.docbook.Anchor castAnchor = new com.lanvebex.catrgn.report.adapter.model.docbook.Anchor();
		castAnchor.id = anchor.id;

		xdh.open("wps:wsp");
		xdh.open("wps:cNvPr");
		// Anchors use their own "anchorId" counter, unlike the other shapes here.
		xdh.setAttribute("id", indexes.next("anchorId"));
		xdh.setAttribute("name", "Anchor " + indexes.get("anchorId"));
		xdh.close();
		xdh.open("wps:cNvSpPr");
		xdh.open("a:spLocks");
		xdh.setAttribute("noChangeArrowheads", "1");
		xdh.close();
		xdh.close();

		this.createShapeProperties("wps:spPr", transform(anchor.rectangle));

		xdh.open("wps:txbx");
		xdh.open("w:txbxContent");
		// w:txbx, w:txbxContent and w:p stay open across the start_anchor/end_anchor calls and are
		// closed just after them.
		xdh.open("w:p");

		this.generator.start_anchor(castAnchor);
		this.generator.end_anchor(castAnchor);

		xdh.close();
		xdh.close();
		xdh.close();
		
		xdh.addElement("wps:bodyPr");
		xdh.close();
	}

	@Override
	protected void generate(Hyperlink hyperlink) throws IOException {
		xdh.open("wps:wsp");
		xdh.open("wps:cNvPr");
		// Hyperlink shapes take ids from the same "mediaId" counter as the picture and text areas.
		xdh.setAttribute("id", indexes.next("mediaId"));
		xdh.setAttribute("name", "Hyperlink " + indexes.get("mediaId"));
		xdh.open("a:hlinkClick");
		// Registers the link target with the document; hlinkClick inside cNvPr carries the
		// returned relationship id.
		xdh.setAttribute("r:id", this.generator.getDocument().addHyperlink(hyperlink.url));
		xdh.close();
		xdh.close();
		xdh.addElement("wps:cNvSpPr");

		// The rectangle comes from getHyperlinkRectangle instead of transform, and this shape gets
		// no text box.
		float[] boundingBoxPt = getHyperlinkRectangle(hyperlink);
		createShapeProperties("wps:spPr", boundingBoxPt);
		xdh.addElement("wps:bodyPr");
		xdh.close();
	}

	@Override
	protected void generate(TextArea area) throws IOException {
		xdh.open("wps:wsp");
		xdh.open("wps:cNvPr");
		xdh.setAttribute("id", indexes.next("mediaId"));
		xdh.setAttribute("name", "Text Area " + indexes.get("mediaId"));
		xdh.close();
		xdh.addElement("wps:cNvSpPr");

		this.createShapeProperties("wps:spPr", transform(area.rectangle));

		xdh.open("wps:txbx");
		xdh.open("w:txbxContent");

		// The xref text is visited by the generator's stacked generator while w:txbxContent is
		// open.
		area.xrefText.accept(this.generator.getStackedGenerator());

		xdh.close();
		xdh.close();
		
		xdh.addElement("wps:bodyPr");
		xdh.close();
	}

	/**
	 * Rounds to whole twips before converting, e.g. 1440.4 and 1439.6 both become 1440.
	 */
	private String printTwipsInEmu(float twips) {
		return String.valueOf(OfficeDocument.convertFromTwipsToEMU(Math.round(twips)));
	}

	@Override
	public void start() throws IOException {
		// w:r, w:drawing, wp:inline and later a:graphic, a:graphicData and wpg:wgp stay open until
		// the six closes at the end of this method.
		xdh.open("w:r");
		xdh.open("w:drawing");
		xdh.open("wp:inline");
		xdh.setAttribute("distB", "0");
		xdh.setAttribute("distL", "0");
		xdh.setAttribute("distR", "0");
		xdh.setAttribute("distT", "0");
		xdh.open("wp:extent");
		xdh.setAttribute("cx", printTwipsInEmu(this.dimensions.twipsWidth));
		xdh.setAttribute("cy", printTwipsInEmu(this.dimensions.twipsHeight));
		xdh.close();
		xdh.open("wp:effectExtent");
		xdh.setAttribute("b", "0");
		xdh.setAttribute("l", "0");
		xdh.setAttribute("r", "0");
		xdh.setAttribute("t", "0");
		xdh.close();
		xdh.open("wp:docPr");
		xdh.setAttribute("id", indexes.next("docPrId"));
		xdh.setAttribute("name", "Group " + indexes.get("docPrId"));
		xdh.close();
		xdh.open("a:graphic");
		xdh.setAttribute("xmlns:a", "http://schemas.openxmlformats.org/drawingml/2006/main");
		xdh.open("a:graphicData");
		xdh.setAttribute("uri", "http://schemas.microsoft.com/office/word/2010/wordprocessingGroup");
		xdh.open("wpg:wgp");
		xdh.addElement("wpg:cNvGrpSpPr");
		xdh.addElement("wpg:grpSpPr");

		// The picture comes first in the group, followed by the anchors, then the hyperlinks, then
		// the text areas.
		this.createPicture();
		
		for (Anchor anchor : layer.anchors) {
			this.generate(anchor);
		}
		for (Hyperlink hyperlink : layer.hyperlinks) {
			this.generate(hyperlink);
		}
		for (TextArea area : layer.textAreas) {
			this.generate(area);
		}
		// One close for each of the six elements left open above, innermost first.
		xdh.close();
		xdh.close();
		xdh.close();
		xdh.close();
		xdh.close();
		xdh.close();
	}
}
