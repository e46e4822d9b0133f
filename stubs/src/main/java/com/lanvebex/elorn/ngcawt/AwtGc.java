// Stand-in for the graphics library's AWT context (com.lanvebex.elorn.ngcawt): draws on a
// java.awt Graphics2D.
package com.lanvebex.elorn.ngcawt;

import com.lanvebex.elorn.ngc.AbstractGc;
import com.lanvebex.elorn.ngc.StrokeAttrs;
import com.lanvebex.elorn.ngc.TextAttrs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

public class AwtGc extends AbstractGc {

	final Graphics2D g;
	final AffineTransform base;

	public AwtGc(Graphics2D g) {
		super(new AwtTextMetric());
		this.g = g;
		this.base = g.getTransform();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	}

	@Override
	protected void fillPath(Path2D path, int color) {
		g.setTransform(base);
		g.setColor(new Color(color & 0xFFFFFF));
		g.fill(path);
	}

	@Override
	protected void strokePath(Path2D path, int color, StrokeAttrs attrs, AffineTransform at) {
		g.setTransform(base);
		g.setColor(new Color(color & 0xFFFFFF));
		g.setStroke(attrs.toAwt(scaleOf(at)));
		g.draw(path);
	}

	@Override
	protected void drawText(String text, float x, float y, int color, TextAttrs attrs, AffineTransform at) {
		final AffineTransform t = new AffineTransform(base);
		t.concatenate(at);
		g.setTransform(t);
		g.setColor(new Color(color & 0xFFFFFF));
		g.setFont(attrs.toAwtFont());
		g.drawString(text, x, y);
		g.setTransform(base);
	}

	@Override
	protected void drawImage(String imageId, float x, float y, float width, float height, AffineTransform at) {
		if (imageResolver == null)
			return;
		try {
			final byte[] data = imageResolver.getImageData(imageId);
			final BufferedImage img = data == null ? null : ImageIO.read(new ByteArrayInputStream(data));
			if (img == null)
				return;
			final AffineTransform t = new AffineTransform(base);
			t.concatenate(at);
			t.translate(x, y);
			t.scale(width / img.getWidth(), height / img.getHeight());
			g.drawImage(img, t, null);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
