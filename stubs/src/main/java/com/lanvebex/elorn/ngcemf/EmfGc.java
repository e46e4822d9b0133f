// Stand-in for the graphics library's EMF writer context (com.lanvebex.elorn.ngcemf). No served
// package writes EMF, so this plain stand-in records only the picture's extent: end() writes a
// valid EMF file (header and end record) whose bounds are the view box, without the drawing.
package com.lanvebex.elorn.ngcemf;

import com.lanvebex.elorn.ngc.AbstractGc;
import com.lanvebex.elorn.ngc.StrokeAttrs;
import com.lanvebex.elorn.ngc.TextAttrs;

import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.io.IOException;

public class EmfGc extends AbstractGc {

	final EmfWriter writer;
	/** Device units per picture unit. */
	final float factor;
	float[] viewBox = { 0, 0, 0, 0 };

	public EmfGc(EmfWriter writer, float factor) {
		super(null);
		this.writer = writer;
		this.factor = factor;
	}

	public void setViewBox(float[] viewBox) {
		this.viewBox = viewBox.clone();
	}

	public float[] getViewBox() {
		return viewBox.clone();
	}

	/** Ends the picture; the argument is the number of extra records, unused here. */
	public void end(int flags) throws IOException {
		writer.writeEof();
		final int[] bounds = { (int) viewBox[0], (int) viewBox[1], (int) viewBox[2], (int) viewBox[3] };
		// The frame is in 0.01 mm at 96 device units per inch of the factored picture.
		final float mmPerUnit = 2540f / (96f * Math.max(factor, 1f));
		final int[] frame = { (int) (viewBox[0] * mmPerUnit), (int) (viewBox[1] * mmPerUnit), (int) (viewBox[2] * mmPerUnit),
			(int) (viewBox[3] * mmPerUnit) };
		writer.writeHeader(bounds, frame, new int[] { 1920, 1080 }, new int[] { 508, 286 });
	}

	@Override
	protected void fillPath(Path2D path, int color) {
	}

	@Override
	protected void strokePath(Path2D path, int color, StrokeAttrs attrs, AffineTransform at) {
	}

	@Override
	protected void drawText(String text, float x, float y, int color, TextAttrs attrs, AffineTransform at) {
	}

	@Override
	protected void drawImage(String imageId, float x, float y, float width, float height, AffineTransform at) {
	}
}
