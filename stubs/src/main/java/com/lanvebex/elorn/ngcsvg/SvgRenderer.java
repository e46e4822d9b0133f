// Stand-in for the graphics library's SVG renderer (com.lanvebex.elorn.ngcsvg): the SVG is read
// and laid out by Apache Batik; its graphics tree is then drawn on the given context (shapes as
// paths with their fill and stroke, text as glyph outlines, images by id through getImageId).
package com.lanvebex.elorn.ngcsvg;

import com.lanvebex.elorn.geometry.Geometry;
import com.lanvebex.elorn.ngc.Gc;
import com.lanvebex.elorn.ngc.StrokeAttrs;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.batik.anim.dom.SAXSVGDocumentFactory;
import org.apache.batik.bridge.BridgeContext;
import org.apache.batik.bridge.DocumentLoader;
import org.apache.batik.bridge.GVTBuilder;
import org.apache.batik.bridge.TextNode;
import org.apache.batik.bridge.UserAgentAdapter;
import org.apache.batik.gvt.CompositeGraphicsNode;
import org.apache.batik.gvt.CompositeShapePainter;
import org.apache.batik.gvt.FillShapePainter;
import org.apache.batik.gvt.GraphicsNode;
import org.apache.batik.gvt.ImageNode;
import org.apache.batik.gvt.ShapeNode;
import org.apache.batik.gvt.ShapePainter;
import org.apache.batik.gvt.StrokeShapePainter;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.svg.SVGDocument;
import org.xml.sax.SAXException;

public class SvgRenderer {

	final Gc gc;
	final float[] bounds = Geometry.setNullRectangle(new float[4]);
	final Deque<String> imageUrls = new ArrayDeque<>();

	public SvgRenderer(Gc gc) {
		this.gc = gc;
	}

	/** Gives the id under which the context finds the image at the URL. */
	protected String getImageId(String imageUrl) {
		return imageUrl;
	}

	/** Device bounds {minX, minY, maxX, maxY} of what was drawn, {0,0,0,0} when nothing. */
	public float[] getBounds() {
		return Geometry.isNullRectangle(bounds) ? new float[4] : bounds.clone();
	}

	public void readAndDisplay(InputStream is) throws IOException, SAXException, ParserConfigurationException {
		final SAXSVGDocumentFactory factory = new SAXSVGDocumentFactory(XMLResourceDescriptor.getXMLParserClassName());
		final SVGDocument doc = factory.createSVGDocument("file:/picture.svg", is);
		final NodeList images = doc.getElementsByTagNameNS("http://www.w3.org/2000/svg", "image");
		for (int i = 0; i < images.getLength(); i++) {
			final Element img = (Element) images.item(i);
			String href = img.getAttributeNS("http://www.w3.org/1999/xlink", "href");
			if (href == null || href.isEmpty())
				href = img.getAttribute("href");
			imageUrls.add(href);
		}
		final UserAgentAdapter agent = new UserAgentAdapter();
		final BridgeContext ctx = new BridgeContext(agent, new DocumentLoader(agent));
		ctx.setDynamicState(BridgeContext.STATIC);
		final GraphicsNode root = new GVTBuilder().build(ctx, doc);
		draw(root, new AffineTransform());
	}

	void draw(GraphicsNode node, AffineTransform parent) {
		if (!node.isVisible())
			return;
		final AffineTransform at = new AffineTransform(parent);
		if (node.getTransform() != null)
			at.concatenate(node.getTransform());
		if (node instanceof CompositeGraphicsNode) {
			for (Object child : ((CompositeGraphicsNode) node).getChildren())
				draw((GraphicsNode) child, at);
		} else if (node instanceof ShapeNode) {
			final ShapeNode shape = (ShapeNode) node;
			paint(shape.getShape(), shape.getShapePainter(), at);
		} else if (node instanceof TextNode) {
			final Shape outline = node.getOutline();
			if (outline != null) {
				path(outline, at);
				gc.fill(0);
			}
		} else if (node instanceof ImageNode) {
			final String url = imageUrls.poll();
			final Rectangle2D r = node.getPrimitiveBounds();
			if (url != null && r != null) {
				gc.save();
				gc.transform((float) at.getScaleX(), (float) at.getShearY(), (float) at.getShearX(), (float) at.getScaleY(),
					(float) at.getTranslateX(), (float) at.getTranslateY());
				gc.image(getImageId(url), (float) r.getX(), (float) r.getY(), (float) r.getWidth(), (float) r.getHeight());
				gc.restore();
				merge(r, at);
			}
		}
	}

	void paint(Shape shape, ShapePainter painter, AffineTransform at) {
		if (shape == null || painter == null)
			return;
		if (painter instanceof CompositeShapePainter) {
			final CompositeShapePainter c = (CompositeShapePainter) painter;
			for (int i = 0; i < c.getShapePainterCount(); i++)
				paint(shape, c.getShapePainter(i), at);
		} else if (painter instanceof FillShapePainter) {
			final Paint p = ((FillShapePainter) painter).getPaint();
			if (p instanceof Color) {
				path(shape, at);
				gc.fill(((Color) p).getRGB() & 0xFFFFFF);
			}
		} else if (painter instanceof StrokeShapePainter) {
			final Paint p = ((StrokeShapePainter) painter).getPaint();
			final Stroke s = ((StrokeShapePainter) painter).getStroke();
			if (p instanceof Color) {
				path(shape, at);
				final float width = (s instanceof BasicStroke ? ((BasicStroke) s).getLineWidth() : 1f)
					* (float) Math.sqrt(Math.abs(at.getDeterminant()));
				gc.stroke(((Color) p).getRGB() & 0xFFFFFF, new StrokeAttrs(width, 0, 0));
			}
		}
	}

	void merge(Rectangle2D r, AffineTransform at) {
		final Rectangle2D d = at.createTransformedShape(r).getBounds2D();
		Geometry.rectangleMergeWithPoint(bounds, (float) d.getMinX(), (float) d.getMinY());
		Geometry.rectangleMergeWithPoint(bounds, (float) d.getMaxX(), (float) d.getMaxY());
	}

	/** Sends the shape, transformed, as the current path of the context. */
	void path(Shape shape, AffineTransform at) {
		merge(shape.getBounds2D(), at);
		gc.beginPath();
		final float[] c = new float[6];
		for (PathIterator it = shape.getPathIterator(at); !it.isDone(); it.next()) {
			switch (it.currentSegment(c)) {
			case PathIterator.SEG_MOVETO:
				gc.moveTo(c[0], c[1]);
				break;
			case PathIterator.SEG_LINETO:
				gc.lineTo(c[0], c[1]);
				break;
			case PathIterator.SEG_QUADTO:
				gc.quadraticCurveTo(c[0], c[1], c[2], c[3]);
				break;
			case PathIterator.SEG_CUBICTO:
				gc.bezierCurveTo(c[0], c[1], c[2], c[3], c[4], c[5]);
				break;
			case PathIterator.SEG_CLOSE:
				gc.closePath();
				break;
			}
		}
	}
}
