// Stand-in for the graphics library (com.lanvebex.elorn.ngc): shared state of the drawing
// contexts: the current transformation and its save stack, and the current path, kept in device
// coordinates.
package com.lanvebex.elorn.ngc;

import com.lanvebex.elorn.ngcawt.AwtTextMetric;

import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

public abstract class AbstractGc implements Gc {

	protected AffineTransform transform = new AffineTransform();
	final Deque<AffineTransform> saved = new ArrayDeque<>();
	protected Path2D.Float path = new Path2D.Float();
	protected ImageResolver imageResolver;
	protected TextMetric textMetric;

	protected AbstractGc(TextMetric textMetric) {
		this.textMetric = textMetric == null ? new AwtTextMetric() : textMetric;
	}

	/** Fills a path given in device coordinates. */
	protected abstract void fillPath(Path2D path, int color);

	/** Strokes a path given in device coordinates; the line width is in user units. */
	protected abstract void strokePath(Path2D path, int color, StrokeAttrs attrs, AffineTransform at);

	/** Draws text on its alphabetic baseline at (x, y) in user units under the transformation. */
	protected abstract void drawText(String text, float x, float y, int color, TextAttrs attrs, AffineTransform at);

	protected abstract void drawImage(String imageId, float x, float y, float width, float height, AffineTransform at);

	Point2D.Float dev(float x, float y) {
		final Point2D.Float p = new Point2D.Float(x, y);
		transform.transform(p, p);
		return p;
	}

	@Override
	public void beginPath() {
		path = new Path2D.Float();
	}

	@Override
	public void moveTo(float x, float y) {
		final Point2D.Float p = dev(x, y);
		path.moveTo(p.x, p.y);
	}

	@Override
	public void lineTo(float x, float y) {
		final Point2D.Float p = dev(x, y);
		if (path.getCurrentPoint() == null)
			path.moveTo(p.x, p.y);
		else
			path.lineTo(p.x, p.y);
	}

	@Override
	public void quadraticCurveTo(float cx, float cy, float x, float y) {
		if (path.getCurrentPoint() == null)
			moveTo(cx, cy);
		final Point2D.Float c = dev(cx, cy), p = dev(x, y);
		path.quadTo(c.x, c.y, p.x, p.y);
	}

	@Override
	public void bezierCurveTo(float c1x, float c1y, float c2x, float c2y, float x, float y) {
		if (path.getCurrentPoint() == null)
			moveTo(c1x, c1y);
		final Point2D.Float c1 = dev(c1x, c1y), c2 = dev(c2x, c2y), p = dev(x, y);
		path.curveTo(c1.x, c1.y, c2.x, c2.y, p.x, p.y);
	}

	@Override
	public void arc(float cx, float cy, float rx, float ry, float start, float sweep) {
		// Approximated by segments of at most 1/64 turn; the arc joins the current point with a
		// line, as on a canvas.
		final int n = Math.max(4, (int) Math.ceil(Math.abs(sweep) / (Math.PI / 32)));
		for (int i = 0; i <= n; i++) {
			final double a = start + sweep * i / n;
			lineTo(cx + rx * (float) Math.cos(a), cy + ry * (float) Math.sin(a));
		}
	}

	@Override
	public void rect(float x, float y, float width, float height) {
		moveTo(x, y);
		lineTo(x + width, y);
		lineTo(x + width, y + height);
		lineTo(x, y + height);
		closePath();
	}

	@Override
	public void closePath() {
		if (path.getCurrentPoint() != null)
			path.closePath();
	}

	@Override
	public void fill(int color) {
		fillPath(path, color);
	}

	@Override
	public void stroke(int color, StrokeAttrs attrs) {
		strokePath(path, color, attrs, transform);
	}

	@Override
	public void text(String text, float x, float y, int color, TextAttrs attrs) {
		drawText(text, x, y, color, attrs, transform);
	}

	@Override
	public void text(String text, float x, float y, int color, int align, int baseline, float width, TextAttrs attrs) {
		final float textWidth = textMetric.getStringWidth(attrs, text);
		if (align == 1)
			x += (width - textWidth) / 2f;
		else if (align == 2)
			x += width - textWidth;
		final float ascent = textMetric.getAscent(attrs);
		final float descent = textMetric.getDescent(attrs);
		switch (baseline) {
		case 0:
			y += ascent;
			break;
		case 2:
			y -= descent;
			break;
		case 3:
			y += (ascent - descent) / 2f;
			break;
		default:
			break;
		}
		drawText(text, x, y, color, attrs, transform);
	}

	/** The image's own size when none is given. */
	protected float[] imageSize(String imageId, float width, float height) {
		if ((width == 0 || height == 0) && imageResolver != null) {
			try {
				final ImageInfo info = imageResolver.getImageInfo(imageId);
				if (info != null)
					return new float[] { info.width, info.height };
			} catch (IOException e) {
				throw new java.io.UncheckedIOException(e);
			}
		}
		return new float[] { width, height };
	}

	@Override
	public void image(String imageId, float x, float y, float width, float height) {
		final float[] size = imageSize(imageId, width, height);
		drawImage(imageId, x, y, size[0], size[1], transform);
	}

	@Override
	public void save() {
		saved.push(new AffineTransform(transform));
	}

	@Override
	public void restore() {
		if (!saved.isEmpty())
			transform = saved.pop();
	}

	@Override
	public void translate(float x, float y) {
		transform.translate(x, y);
	}

	@Override
	public void rotate(double angle) {
		transform.rotate(angle);
	}

	@Override
	public void scale(float sx, float sy) {
		transform.scale(sx, sy);
	}

	@Override
	public void transform(float a, float b, float c, float d, float e, float f) {
		transform.concatenate(new AffineTransform(a, b, c, d, e, f));
	}

	@Override
	public void setImageResolver(ImageResolver resolver) {
		this.imageResolver = resolver;
	}

	/** Mean scale of the transformation, used for line widths. */
	protected static float scaleOf(AffineTransform at) {
		return (float) Math.sqrt(Math.abs(at.getDeterminant()));
	}
}
