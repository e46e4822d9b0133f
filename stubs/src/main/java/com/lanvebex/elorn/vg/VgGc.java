// Stand-in for the graphics library's vector recorder (com.lanvebex.elorn.vg): records every
// drawing call into a binary stream that VgInterpreter replays on another context. When given an
// image resolver, the content of each image drawn is recorded once in the stream too.
package com.lanvebex.elorn.vg;

import com.lanvebex.elorn.ngc.Gc;
import com.lanvebex.elorn.ngc.ImageResolver;
import com.lanvebex.elorn.ngc.StrokeAttrs;
import com.lanvebex.elorn.ngc.TextAttrs;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashSet;
import java.util.Set;

public class VgGc implements Gc {

	static final int BEGIN_PATH = 1, MOVE_TO = 2, LINE_TO = 3, QUAD_TO = 4, CURVE_TO = 5, ARC = 6, RECT = 7,
		CLOSE_PATH = 8, FILL = 9, STROKE = 10, TEXT = 11, TEXT_ALIGNED = 12, IMAGE = 13, SAVE = 14, RESTORE = 15,
		TRANSLATE = 16, ROTATE = 17, SCALE = 18, TRANSFORM = 19, IMAGE_DATA = 20;

	final DataOutputStream out;
	ImageResolver resolver;
	final Set<String> recordedImages = new HashSet<>();

	public VgGc(DataOutputStream out) {
		this(out, null);
	}

	public VgGc(DataOutputStream out, ImageResolver resolver) {
		this.out = out;
		this.resolver = resolver;
	}

	void op(int code, float... args) {
		try {
			out.writeByte(code);
			for (float a : args)
				out.writeFloat(a);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	void attrs(TextAttrs attrs) throws IOException {
		out.writeUTF(attrs.fontFamily);
		out.writeFloat(attrs.fontHeight);
		out.writeBoolean(attrs.bold);
		out.writeBoolean(attrs.italic);
	}

	@Override
	public void beginPath() {
		op(BEGIN_PATH);
	}

	@Override
	public void moveTo(float x, float y) {
		op(MOVE_TO, x, y);
	}

	@Override
	public void lineTo(float x, float y) {
		op(LINE_TO, x, y);
	}

	@Override
	public void quadraticCurveTo(float cx, float cy, float x, float y) {
		op(QUAD_TO, cx, cy, x, y);
	}

	@Override
	public void bezierCurveTo(float c1x, float c1y, float c2x, float c2y, float x, float y) {
		op(CURVE_TO, c1x, c1y, c2x, c2y, x, y);
	}

	@Override
	public void arc(float cx, float cy, float rx, float ry, float start, float sweep) {
		op(ARC, cx, cy, rx, ry, start, sweep);
	}

	@Override
	public void rect(float x, float y, float width, float height) {
		op(RECT, x, y, width, height);
	}

	@Override
	public void closePath() {
		op(CLOSE_PATH);
	}

	@Override
	public void fill(int color) {
		try {
			out.writeByte(FILL);
			out.writeInt(color);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public void stroke(int color, StrokeAttrs attrs) {
		try {
			out.writeByte(STROKE);
			out.writeInt(color);
			out.writeFloat(attrs.width);
			out.writeByte(attrs.cap);
			out.writeByte(attrs.join);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public void text(String text, float x, float y, int color, TextAttrs attrs) {
		try {
			out.writeByte(TEXT);
			out.writeUTF(text);
			out.writeFloat(x);
			out.writeFloat(y);
			out.writeInt(color);
			attrs(attrs);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public void text(String text, float x, float y, int color, int align, int baseline, float width, TextAttrs attrs) {
		try {
			out.writeByte(TEXT_ALIGNED);
			out.writeUTF(text);
			out.writeFloat(x);
			out.writeFloat(y);
			out.writeInt(color);
			out.writeByte(align);
			out.writeByte(baseline);
			out.writeFloat(width);
			attrs(attrs);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public void image(String imageId, float x, float y, float width, float height) {
		try {
			if (resolver != null && recordedImages.add(imageId)) {
				final byte[] data = resolver.getImageData(imageId);
				if (data != null) {
					out.writeByte(IMAGE_DATA);
					out.writeUTF(imageId);
					out.writeInt(data.length);
					out.write(data);
				}
			}
			out.writeByte(IMAGE);
			out.writeUTF(imageId);
			out.writeFloat(x);
			out.writeFloat(y);
			out.writeFloat(width);
			out.writeFloat(height);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public void save() {
		op(SAVE);
	}

	@Override
	public void restore() {
		op(RESTORE);
	}

	@Override
	public void translate(float x, float y) {
		op(TRANSLATE, x, y);
	}

	@Override
	public void rotate(double angle) {
		try {
			out.writeByte(ROTATE);
			out.writeDouble(angle);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public void scale(float sx, float sy) {
		op(SCALE, sx, sy);
	}

	@Override
	public void transform(float a, float b, float c, float d, float e, float f) {
		op(TRANSFORM, a, b, c, d, e, f);
	}

	@Override
	public void setImageResolver(ImageResolver resolver) {
		this.resolver = resolver;
	}
}
