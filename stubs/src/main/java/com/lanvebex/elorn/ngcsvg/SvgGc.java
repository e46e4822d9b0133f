// Stand-in for the graphics library's SVG writer context (com.lanvebex.elorn.ngcsvg): writes what
// is drawn as SVG elements (paths in device coordinates, text and images with their
// transformation; images inline as data URIs).
package com.lanvebex.elorn.ngcsvg;

import com.lanvebex.elorn.ngc.AbstractGc;
import com.lanvebex.elorn.ngc.ImageInfo;
import com.lanvebex.elorn.ngc.ImageResolver;
import com.lanvebex.elorn.ngc.StrokeAttrs;
import com.lanvebex.elorn.ngc.TextAttrs;
import com.lanvebex.elorn.ngc.style.Colors;

import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Base64;
import java.util.Locale;

public class SvgGc extends AbstractGc {

	final Appendable out;

	public SvgGc(Appendable out, ImageResolver resolver) {
		super(null);
		this.out = out;
		this.imageResolver = resolver;
	}

	static String num(double v) {
		final String s = String.format(Locale.ROOT, "%.3f", v);
		return s.contains(".") ? s.replaceAll("0+$", "").replaceAll("\\.$", "") : s;
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	void write(String s) {
		try {
			out.append(s);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Opens the document: bounds {minX, minY, maxX, maxY} become the view box. The last flag asks
	 * for a document fragment, without the XML declaration.
	 */
	public void begin(String title, String description, float[] bounds, String encoding, boolean fragment) {
		if (!fragment)
			write("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>\n");
		final float w = bounds[2] - bounds[0], h = bounds[3] - bounds[1];
		write("<svg xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" version=\"1.1\" viewBox=\""
			+ num(bounds[0]) + " " + num(bounds[1]) + " " + num(w) + " " + num(h) + "\" width=\"" + num(w) + "\" height=\"" + num(h) + "\">\n");
		if (title != null && !title.isEmpty())
			write("<title>" + escape(title) + "</title>\n");
		if (description != null && !description.isEmpty())
			write("<desc>" + escape(description) + "</desc>\n");
	}

	public void end() {
		write("</svg>\n");
	}

	static String pathData(Path2D path) {
		final StringBuilder d = new StringBuilder();
		final double[] c = new double[6];
		for (PathIterator it = path.getPathIterator(null); !it.isDone(); it.next()) {
			switch (it.currentSegment(c)) {
			case PathIterator.SEG_MOVETO:
				d.append('M').append(num(c[0])).append(' ').append(num(c[1]));
				break;
			case PathIterator.SEG_LINETO:
				d.append('L').append(num(c[0])).append(' ').append(num(c[1]));
				break;
			case PathIterator.SEG_QUADTO:
				d.append('Q').append(num(c[0])).append(' ').append(num(c[1])).append(' ').append(num(c[2])).append(' ').append(num(c[3]));
				break;
			case PathIterator.SEG_CUBICTO:
				d.append('C').append(num(c[0])).append(' ').append(num(c[1])).append(' ').append(num(c[2])).append(' ')
					.append(num(c[3])).append(' ').append(num(c[4])).append(' ').append(num(c[5]));
				break;
			case PathIterator.SEG_CLOSE:
				d.append('Z');
				break;
			}
		}
		return d.toString();
	}

	static String matrix(AffineTransform at) {
		return "matrix(" + num(at.getScaleX()) + " " + num(at.getShearY()) + " " + num(at.getShearX()) + " "
			+ num(at.getScaleY()) + " " + num(at.getTranslateX()) + " " + num(at.getTranslateY()) + ")";
	}

	@Override
	protected void fillPath(Path2D path, int color) {
		if (path.getCurrentPoint() != null)
			write("<path d=\"" + pathData(path) + "\" fill=\"" + Colors.toHex(color) + "\"/>\n");
	}

	@Override
	protected void strokePath(Path2D path, int color, StrokeAttrs attrs, AffineTransform at) {
		if (path.getCurrentPoint() != null)
			write("<path d=\"" + pathData(path) + "\" fill=\"none\" stroke=\"" + Colors.toHex(color) + "\" stroke-width=\""
				+ num(attrs.width * scaleOf(at)) + "\"/>\n");
	}

	@Override
	protected void drawText(String text, float x, float y, int color, TextAttrs attrs, AffineTransform at) {
		write("<text transform=\"" + matrix(at) + "\" x=\"" + num(x) + "\" y=\"" + num(y) + "\" font-family=\""
			+ escape(attrs.fontFamily) + "\" font-size=\"" + num(attrs.fontHeight) + "\"" + (attrs.bold ? " font-weight=\"bold\"" : "")
			+ (attrs.italic ? " font-style=\"italic\"" : "") + " fill=\"" + Colors.toHex(color) + "\">" + escape(text) + "</text>\n");
	}

	@Override
	protected void drawImage(String imageId, float x, float y, float width, float height, AffineTransform at) {
		if (imageResolver == null)
			return;
		try {
			final byte[] data = imageResolver.getImageData(imageId);
			if (data == null)
				return;
			final ImageInfo info = imageResolver.getImageInfo(imageId);
			final String mime = info != null && info.mimeType != null ? info.mimeType : "image/png";
			write("<image transform=\"" + matrix(at) + "\" x=\"" + num(x) + "\" y=\"" + num(y) + "\" width=\"" + num(width)
				+ "\" height=\"" + num(height) + "\" preserveAspectRatio=\"none\" xlink:href=\"data:" + mime + ";base64,"
				+ Base64.getEncoder().encodeToString(data) + "\"/>\n");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
