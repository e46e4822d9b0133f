/*
 * Writes an RTF field whose result is a shape group that overlays zero-length bookmarks, internal
 * hyperlinks and text boxes on a picture as large as the target extent. The methods depend on each
 * other's open groups, so they must be called in order: putXrefLayerBegin leaves the field, field
 * result, shape group and its instruction group open, and putXrefLayerBody closes the last two.
 * putXrefLayerEnd then writes the field's picture result and closes the first two.
 * putPictureFrameBegin and putPictureFrameEnd form a self-contained pair that sits inside the open
 * shape group, before the body. All output goes through the shared generator in the gen field, and
 * every coordinate is in twips.
 */
package com.lanvebex.catrgn.report.adapter.rtf;

import com.lanvebex.catrgn.report.adapter.mediaobject.TargetExtent;
import com.lanvebex.catrgn.report.adapter.mediaobject.xreflayer.Anchor;
import com.lanvebex.catrgn.report.adapter.mediaobject.xreflayer.Hyperlink;
import com.lanvebex.catrgn.report.adapter.mediaobject.xreflayer.Shape;
import com.lanvebex.catrgn.report.adapter.mediaobject.xreflayer.TextArea;
import com.lanvebex.catrgn.report.adapter.mediaobject.xreflayer.XrefLayer;
import com.lanvebex.elorn.geometry.Transformation;

import java.io.IOException;

class RtfXrefLayer {

	/**
	 * Shared writer: every helper below delegates to it, so output lands in its current stream and
	 * nesting depth.
	 */
	protected final GeneratorRTF gen;
	protected final XrefLayer xrefLayer;
	/**
	 * Supplies the width and height in twips that size the group, its coordinate space and the
	 * picture goal size.
	 */
	protected final TargetExtent targetExt;

	public RtfXrefLayer(GeneratorRTF gen, XrefLayer xrefLayer, TargetExtent targetExt) {

		this.gen = gen;
		this.xrefLayer = xrefLayer;
		this.targetExt = targetExt;
	}

	/**
	 * These delegates return the generator itself, so a chain that starts here continues on gen
	 * rather than on this wrapper.
	 */
	protected GeneratorRTF rtfNewLine() throws IOException {
		return gen.rtfNewLine();
	}

	protected GeneratorRTF rtfPush() throws IOException {
		return gen.rtfPush();
	}

	protected GeneratorRTF rtfPop() throws IOException {
		return gen.rtfPop();
	}

	protected GeneratorRTF basicAppend(CharSequence s) throws IOException {
		return gen.basicAppend(s);
	}

	/**
	 * Appends an RTF string to the current stream.
	 * 
	 * @param s
	 */
	protected void appendRtfString(String s) throws IOException {
		// Data values such as anchor ids and hyperlink targets go through this call, while the
		// fixed control words go through basicAppend.
		gen.appendRtfString(gen.context.curStream, s);
	}

	/**
	 * Holds gen.rtfDepth as it was once putXrefLayerBegin has left its four groups open.
	 */
	int xrefLayerBegin = 0;

	/**
	 * Opens a field with a SHAPE instruction and starts its result with a shape group placed at
	 * 0,0 and sized w by h.
	 */
	protected void putXrefLayerBegin() throws IOException {
		final int w = this.targetExt.twipsWidth;
		final int h = this.targetExt.twipsHeight;

		// The instruction group is closed right away, but the field group and its result group
		// stay open until putXrefLayerEnd.
		rtfPush().basicAppend("\\field\\fldedit\\fldlock").rtfPush().basicAppend("\\*\\fldinst ").rtfPush()
			.basicAppend(" SHAPE  \\\\* MERGEFORMAT ").rtfPop().rtfPop().rtfPush().basicAppend("\\fldrslt")
			.rtfNewLine();

		// Both groups stay open so that child shapes and the picture frame are written inside
		// them; putXrefLayerBody closes them.
		rtfPush().basicAppend("\\shpgrp").rtfPush().basicAppend("\\*\\shpinst").rtfNewLine();

		basicAppend("\\shpleft0\\shptop0\\shpright" + w + "\\shpbottom" + h + "\\shpfhdr0\\shpbxcolumn"
			+ "\\shpbxignore\\shpbypara").rtfNewLine();
		basicAppend("\\shpbyignore\\shpwr3\\shpwrk0\\shpfblwtxt0\\shpz1" + "\\shplockanchor").rtfNewLine();

		// The group's coordinate space is set to 0,0 to w,h, the same as its size in twips, so the
		// relLeft to relBottom values of child shapes can be given directly in twips.
		rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn groupLeft").rtfPop().rtfPush()
			.basicAppend("\\sv 0").rtfPop().rtfPop().rtfNewLine();
		rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn groupTop").rtfPop().rtfPush().basicAppend("\\sv 0")
			.rtfPop().rtfPop().rtfNewLine();
		rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn groupRight").rtfPop().rtfPush()
			.basicAppend("\\sv " + w).rtfPop().rtfPop().rtfNewLine();
		rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn groupBottom").rtfPop().rtfPush()
			.basicAppend("\\sv " + h).rtfPop().rtfPop().rtfNewLine();

		rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn lidRegroup").rtfPop().rtfPush()
			.basicAppend("\\sv 0").rtfPop().rtfPop().rtfNewLine();
		rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn posh").rtfPop().rtfPush().basicAppend("\\sv 0")
			.rtfPop().rtfPop().rtfNewLine();
		rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn posrelh").rtfPop().rtfPush()
			.basicAppend("\\sv 3").rtfPop().rtfPop().rtfNewLine();
		rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn posv").rtfPop().rtfPush().basicAppend("\\sv 0")
			.rtfPop().rtfPop().rtfNewLine();
		rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn posrelv").rtfPop().rtfPush().basicAppend("\\sv 3")
			.rtfPop().rtfPop().rtfNewLine();
		rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn fPseudoInline").rtfPop().rtfPush()
			.basicAppend("\\sv 1").rtfPop().rtfPop().rtfNewLine();
		rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn fLayoutInCell").rtfPop().rtfPush()
			.basicAppend("\\sv 1").rtfPop().rtfPop().rtfNewLine();
		rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn fHidden").rtfPop().rtfPush().basicAppend("\\sv 0")
			.rtfPop().rtfPop().rtfNewLine();

		xrefLayerBegin = gen.rtfDepth; // target depth
	}

	/**
	 * Opens a shape with the full group size and leaves its pib property value open, so picture
	 * data written next falls inside that value.
	 */
	protected void putPictureFrameBegin() throws IOException {
		final int w = this.targetExt.twipsWidth;
		final int h = this.targetExt.twipsHeight;

		rtfPush().basicAppend("\\shp").rtfPush().basicAppend("\\*\\shpinst").rtfNewLine();
		rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn relLeft").rtfPop().rtfPush().basicAppend("\\sv 0")
			.rtfPop().rtfPop().rtfNewLine();
		rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn relTop").rtfPop().rtfPush().basicAppend("\\sv 0")
			.rtfPop().rtfPop().rtfNewLine();
		rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn relRight").rtfPop().rtfPush()
			.basicAppend("\\sv " + w).rtfPop().rtfPop().rtfNewLine();
		rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn relBottom").rtfPop().rtfPush()
			.basicAppend("\\sv " + h).rtfPop().rtfPop().rtfNewLine();
		rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn shapeType").rtfPop().rtfPush()
			.basicAppend("\\sv 75").rtfPop().rtfPop().rtfNewLine();
		rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn pictureBiLevel").rtfPop().rtfPush()
			.basicAppend("\\sv 0").rtfPop().rtfPop().rtfNewLine();
		rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn fFilled").rtfPop().rtfPush().basicAppend("\\sv 0")
			.rtfPop().rtfPop().rtfNewLine();
		rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn fLine").rtfPop().rtfPush().basicAppend("\\sv 0")
			.rtfPop().rtfPop().rtfNewLine();
		rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn fHidden").rtfPop().rtfPush().basicAppend("\\sv 0")
			.rtfPop().rtfPop().rtfNewLine();
		rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn fLayoutInCell").rtfPop().rtfPush()
			.basicAppend("\\sv 0").rtfPop().rtfPop().rtfNewLine();
		// Three groups are left open here (the shape instruction, the property and its value) plus
		// the shape itself; putPictureFrameEnd closes all four.
		rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn pib").rtfPop().rtfPush().basicAppend("\\sv")
			.rtfNewLine();
	}

	protected void putPictureFrameEnd() throws IOException {
		// The first pair of pops closes the pib value and property; the second closes the shape
		// instruction and the shape.
		rtfNewLine().rtfPop().rtfPop().rtfNewLine();
		rtfPop().rtfPop().rtfNewLine();
	} // putPictureFrameEnd

	/**
	 * Writes one child shape for each anchor, each hyperlink and each text area, then closes the
	 * group left open by putXrefLayerBegin.
	 */
	protected void putXrefLayerBody() throws IOException {

		// Builds a mapping from the layer's view box to the twips box. The view box is stored as
		// x, y, width, height and turned into corners first; for example, 10, 20, 100, 50 becomes
		// 10, 20, 110, 70.
		float[] transform = Transformation.create(new float[] {
			this.xrefLayer.viewBox[0],
			this.xrefLayer.viewBox[1],
			this.xrefLayer.viewBox[2] + this.xrefLayer.viewBox[0],
			this.xrefLayer.viewBox[3] + this.xrefLayer.viewBox[1] }, new float[] {
				0,
				0,
				this.targetExt.twipsWidth,
				this.targetExt.twipsHeight });

		for (Anchor anchor : this.xrefLayer.anchors) {
			// The rectangle is turned from origin and size into two corners, the form the
			// transform expects.
			float[] src = new float[] {
				anchor.rectangle[0],
				anchor.rectangle[1],
				anchor.rectangle[2] + anchor.rectangle[0],
				anchor.rectangle[3] + anchor.rectangle[1] };
			float[] target = new float[] {
				0,
				0,
				0,
				0 };

			Transformation.transform(transform, src, target);

			// Casting truncates, and target[2] and target[3] stay right and bottom corners, not
			// sizes, so w and h are written as relRight and relBottom.
			int x = (int) target[0];
			int y = (int) target[1];
			// Keeps the shape at least one twip wide and tall. If both corners truncate to 200,
			// right becomes 201.
			int w = Math.max((int) target[2], x + 1);
			int h = Math.max((int) target[3], y + 1);

			rtfPush().basicAppend("\\shp").rtfPush().basicAppend("\\*\\shpinst").rtfNewLine();
			rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn relLeft").rtfPop().rtfPush()
				.basicAppend("\\sv " + x).rtfPop().rtfPop().rtfNewLine();
			rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn relTop").rtfPop().rtfPush()
				.basicAppend("\\sv " + y).rtfPop().rtfPop().rtfNewLine();
			rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn relRight").rtfPop().rtfPush()
				.basicAppend("\\sv " + w).rtfPop().rtfPop().rtfNewLine();
			rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn relBottom").rtfPop().rtfPush()
				.basicAppend("\\sv " + h).rtfPop().rtfPop().rtfNewLine();
			rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn shapeType").rtfPop().rtfPush()
				.basicAppend("\\sv 1").rtfPop().rtfPop().rtfNewLine();
			rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn anchorText").rtfPop().rtfPush()
				.basicAppend("\\sv 1").rtfPop().rtfPop().rtfNewLine();
			rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn fFilled").rtfPop().rtfPush()
				.basicAppend("\\sv 0").rtfPop().rtfPop().rtfNewLine();
			rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn fLine").rtfPop().rtfPush().basicAppend("\\sv 0")
				.rtfPop().rtfPop().rtfNewLine();
			rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn fHidden").rtfPop().rtfPush()
				.basicAppend("\\sv 0").rtfPop().rtfPop().rtfNewLine();
			// This property has no newline after it, so the shape text follows on the same line.
			rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn fLayoutInCell").rtfPop().rtfPush()
				.basicAppend("\\sv 0").rtfPop().rtfPop();
			rtfPush().basicAppend("\\shptxt \\pard\\plain ");

			// The bookmark start and end carry the same id with nothing between them, so each
			// anchor is a zero-length bookmark inside the shape's text.
			rtfPush().basicAppend("\\*\\bkmkstart ");
			appendRtfString(anchor.id);
			rtfPop().rtfPush().basicAppend("\\*\\bkmkend ");

			appendRtfString(anchor.id);
			// After the paragraph mark, the pops close the shape text, then the shape instruction
			// and the shape, leaving the nesting as it was before the loop.
			rtfPop().basicAppend("\\par").rtfPop().rtfNewLine().rtfPop().rtfPop().rtfNewLine();
		}

		for (Hyperlink hyperlink : this.xrefLayer.hyperlinks) {
			// Hyperlinks that are not rectangles, or whose url does not start with '#', are
			// reported on standard error and skipped; no shape is written for them.
			if (hyperlink.shape != Shape.Rectangle) {
				String msg = "Only rectangle shape is implemented for the moment";
				System.err.println(msg);
				continue;
			}

			if (!hyperlink.url.startsWith("#")) {
				String msg = "Only  hyperlink is implemented for the moment (eg: #toto)";
				System.err.println(msg);
				continue;
			}

			// Drops the leading '#', so "#sec1" targets "sec1", which is used as both the frame
			// and location part of the link below.
			String destinationId = hyperlink.url.substring(1);

			float[] src = new float[] {
				hyperlink.points[0],
				hyperlink.points[1],
				hyperlink.points[2] + hyperlink.points[0],
				hyperlink.points[3] + hyperlink.points[1] };
			float[] target = new float[] {
				0,
				0,
				0,
				0 };

			Transformation.transform(transform, src, target);

			// Unlike anchors and text areas, these truncated corners get no one-twip minimum.
			int x = (int) target[0];
			int y = (int) target[1];
			int w = (int) target[2];
			int h = (int) target[3];
			rtfPush().basicAppend("\\shp").rtfPush().basicAppend("\\*\\shpinst").rtfNewLine();
			rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn relLeft").rtfPop().rtfPush()
				.basicAppend("\\sv " + x).rtfPop().rtfPop().rtfNewLine();
			rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn relTop").rtfPop().rtfPush()
				.basicAppend("\\sv " + y).rtfPop().rtfPop().rtfNewLine();
			rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn relRight").rtfPop().rtfPush()
				.basicAppend("\\sv " + w).rtfPop().rtfPop().rtfNewLine();
			rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn relBottom").rtfPop().rtfPush()
				.basicAppend("\\sv " + h).rtfPop().rtfPop().rtfNewLine();

			rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn shapeType").rtfPop().rtfPush()
				.basicAppend("\\sv 1").rtfPop().rtfPop().rtfNewLine();
			rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn anchorText").rtfPop().rtfPush()
				.basicAppend("\\sv 1").rtfPop().rtfPop().rtfNewLine();
			rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn fFitShapeToText").rtfPop().rtfPush()
				.basicAppend("\\sv 0").rtfPop().rtfPop().rtfNewLine();

			rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn fFilled").rtfPop().rtfPush()
				.basicAppend("\\sv 0").rtfPop().rtfPop().rtfNewLine();
			rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn fLine").rtfPop().rtfPush().basicAppend("\\sv 0")
				.rtfPop().rtfPop().rtfNewLine();

			rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn fNoFillHitTest").rtfPop().rtfPush()
				.basicAppend("\\sv 1").rtfPop().rtfPop().rtfNewLine();
			rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn fIsButton").rtfPop().rtfPush()
				.basicAppend("\\sv 1").rtfPop().rtfPop().rtfNewLine();

			rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn fLayoutInCell").rtfPop().rtfPush()
				.basicAppend("\\sv 1").rtfPop().rtfPop().rtfNewLine();
			rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn fHidden").rtfPop().rtfPush().basicAppend("\\sv 0")
				.rtfPop().rtfPop().rtfNewLine();
			rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn wzTooltip").rtfPop().rtfPush()
				.basicAppend("\\sv Navigate").rtfPop().rtfPop().rtfNewLine();

			// The pihlShape value is left open so that the hyperlink group written next becomes
			// its value.
			rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn pihlShape").rtfPop().rtfPush()
				.basicAppend("\\sv ");

			rtfPush().basicAppend("\\*\\hl").rtfPush().basicAppend("\\hlfr ");
			appendRtfString(destinationId);
			rtfPop().rtfPush().basicAppend("\\hlloc ");
			appendRtfString(destinationId);
			// Closes the hlloc and hl groups. The next two lines close the pihlShape value and
			// property, then the shape instruction and the shape.
			rtfPop().rtfPop().rtfNewLine();

			rtfPop().rtfPop().rtfNewLine();
			rtfPop().rtfPop().rtfNewLine();
		}

		for (TextArea textArea : this.xrefLayer.textAreas) {

			float[] src = new float[] {
				textArea.rectangle[0],
				textArea.rectangle[1],
				textArea.rectangle[2] + textArea.rectangle[0],
				textArea.rectangle[3] + textArea.rectangle[1] };
			float[] target = new float[] {
				0,
				0,
				0,
				0 };

			Transformation.transform(transform, src, target);

			int x = (int) target[0];
			int y = (int) target[1];
			int w = Math.max((int) target[2], x + 1);
			int h = Math.max((int) target[3], y + 1);

			rtfPush().basicAppend("\\shp").rtfPush().basicAppend("\\*\\shpinst").rtfNewLine();
			rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn relLeft").rtfPop().rtfPush()
				.basicAppend("\\sv " + x).rtfPop().rtfPop().rtfNewLine();
			rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn relTop").rtfPop().rtfPush()
				.basicAppend("\\sv " + y).rtfPop().rtfPop().rtfNewLine();
			rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn relRight").rtfPop().rtfPush()
				.basicAppend("\\sv " + w).rtfPop().rtfPop().rtfNewLine();
			rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn relBottom").rtfPop().rtfPush()
				.basicAppend("\\sv " + h).rtfPop().rtfPop().rtfNewLine();
			rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn shapeType").rtfPop().rtfPush()
				.basicAppend("\\sv 1").rtfPop().rtfPop().rtfNewLine();
			rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn anchorText").rtfPop().rtfPush()
				.basicAppend("\\sv 1").rtfPop().rtfPop().rtfNewLine();
			rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn fFilled").rtfPop().rtfPush()
				.basicAppend("\\sv 0").rtfPop().rtfPop().rtfNewLine();
			rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn fLine").rtfPop().rtfPush().basicAppend("\\sv 0")
				.rtfPop().rtfPop().rtfNewLine();
			rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn fLayoutInCell").rtfPop().rtfPush()
				.basicAppend("\\sv 1").rtfPop().rtfPop().rtfNewLine();
			rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn fHidden").rtfPop().rtfPush().basicAppend("\\sv 0")
				.rtfPop().rtfPop().rtfNewLine();

			// When the text may overflow, fFitShapeToText is set to 1, so the box may grow to fit
			// its text instead of keeping the computed height.
			if (textArea.verticalOverflow) {
				rtfPush().basicAppend("\\sp").rtfPush().basicAppend("\\sn fFitShapeToText").rtfPop().rtfPush()
					.basicAppend("\\sv 1").rtfPop().rtfPop().rtfNewLine();
			}

			rtfPush().basicAppend("\\shptxt \\pard\\plain ");

			// Turns the corners back into a size. For corners 200, 100 and 800, 400, the text is
			// laid out in 600 by 300 twips.
			int dx = w - x;
			int dy = h - y;
			// A nested generator built from gen carries the box size as its available space, and
			// the text area's content is visited through it.
			GeneratorRTF textAreaGen = new GeneratorRTF(gen);
			textAreaGen.availWidth = dx;
			textAreaGen.availHeight = dy;
			textArea.xrefText.accept(textAreaGen.getStackedGenerator());

			// The first pop closes the shape text; the next two close the shape instruction and
			// the shape.
			basicAppend("\\par").rtfPop();
			rtfNewLine().rtfPop().rtfPop().rtfNewLine();
		}

		// Closes the shape group's instruction group and the shape group itself, both opened by
		// putXrefLayerBegin.
		rtfPop().rtfPop().rtfNewLine();
	}

	/**
	 * Writes the field result's picture with the layer's goal size in twips, then closes the field
	 * result and the field.
	 */
	protected void putXrefLayerEnd() throws IOException {
		final int w = this.targetExt.twipsWidth;
		final int h = this.targetExt.twipsHeight;

		rtfPush().basicAppend("\\pict");
		// The picture properties hold a single fPseudoInline property set to 1, nested one group
		// deeper than picprop; the two pops after it close that group and picprop.
		rtfPush().basicAppend("\\*\\picprop").rtfPush();
		basicAppend("\\sp").rtfPush().basicAppend("\\sn fPseudoInline").rtfPop().rtfPush().basicAppend("\\sv 1")
			.rtfPop();
		rtfPop().rtfPop();
		basicAppend("\\picwgoal" + w + "\\pichgoal" + h + "\\wmetafile8").rtfPop().rtfNewLine();
		// These pops close the result and field groups that putXrefLayerBegin opened first.
		rtfPop().rtfPop().rtfNewLine();
	}
}
