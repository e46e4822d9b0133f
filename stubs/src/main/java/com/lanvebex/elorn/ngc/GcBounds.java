// Stand-in for the graphics library's bounding-box context (com.lanvebex.elorn.ngc): draws
// nothing, collects the device-space bounds {minX, minY, maxX, maxY} of all that is drawn.
package com.lanvebex.elorn.ngc;

import com.lanvebex.elorn.geometry.Geometry;

import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

public class GcBounds extends AbstractGc {

	final float[] bounds = Geometry.setNullRectangle(new float[4]);

	public GcBounds(TextMetric textMetric) {
		super(textMetric);
	}

	/** The bounds so far; {0, 0, 0, 0} when nothing was drawn. */
	public float[] getBounds() {
		return Geometry.isNullRectangle(bounds) ? new float[4] : bounds.clone();
	}

	void merge(Rectangle2D r) {
		Geometry.rectangleMergeWithPoint(bounds, (float) r.getMinX(), (float) r.getMinY());
		Geometry.rectangleMergeWithPoint(bounds, (float) r.getMaxX(), (float) r.getMaxY());
	}

	void mergeBox(float x0, float y0, float x1, float y1, AffineTransform at) {
		final float[] pts = { x0, y0, x1, y0, x1, y1, x0, y1 };
		at.transform(pts, 0, pts, 0, 4);
		Geometry.rectangleMergeWithPoints(bounds, pts);
	}

	@Override
	protected void fillPath(Path2D path, int color) {
		if (path.getCurrentPoint() != null)
			merge(path.getBounds2D());
	}

	@Override
	protected void strokePath(Path2D path, int color, StrokeAttrs attrs, AffineTransform at) {
		if (path.getCurrentPoint() == null)
			return;
		final Rectangle2D r = path.getBounds2D();
		final double half = attrs.width * scaleOf(at) / 2;
		merge(new Rectangle2D.Double(r.getX() - half, r.getY() - half, r.getWidth() + 2 * half, r.getHeight() + 2 * half));
	}

	@Override
	protected void drawText(String text, float x, float y, int color, TextAttrs attrs, AffineTransform at) {
		mergeBox(x, y - textMetric.getAscent(attrs), x + textMetric.getStringWidth(attrs, text), y + textMetric.getDescent(attrs), at);
	}

	@Override
	protected void drawImage(String imageId, float x, float y, float width, float height, AffineTransform at) {
		mergeBox(x, y, x + width, y + height, at);
	}
}
