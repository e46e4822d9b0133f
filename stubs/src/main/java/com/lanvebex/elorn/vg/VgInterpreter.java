// Stand-in for the graphics library's vector player (com.lanvebex.elorn.vg): replays a stream
// recorded by VgGc on a context. Image content found in the stream is declared to the given
// image declarer, if any.
package com.lanvebex.elorn.vg;

import com.lanvebex.elorn.ngc.Gc;
import com.lanvebex.elorn.ngc.ImageDeclarer;
import com.lanvebex.elorn.ngc.StrokeAttrs;
import com.lanvebex.elorn.ngc.TextAttrs;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

public class VgInterpreter {

	final Gc gc;
	final Object images;

	public VgInterpreter(Gc gc) {
		this(gc, null);
	}

	public VgInterpreter(Gc gc, Object images) {
		this.gc = gc;
		this.images = images;
	}

	static TextAttrs attrs(DataInputStream in) throws IOException {
		final String family = in.readUTF();
		final float size = in.readFloat();
		final boolean bold = in.readBoolean();
		return new TextAttrs(family, size, bold, in.readBoolean());
	}

	public void display(DataInputStream in) throws IOException {
		while (true) {
			final int code;
			try {
				code = in.readUnsignedByte();
			} catch (EOFException e) {
				return;
			}
			switch (code) {
			case VgGc.BEGIN_PATH:
				gc.beginPath();
				break;
			case VgGc.MOVE_TO:
				gc.moveTo(in.readFloat(), in.readFloat());
				break;
			case VgGc.LINE_TO:
				gc.lineTo(in.readFloat(), in.readFloat());
				break;
			case VgGc.QUAD_TO:
				gc.quadraticCurveTo(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
				break;
			case VgGc.CURVE_TO:
				gc.bezierCurveTo(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
				break;
			case VgGc.ARC:
				gc.arc(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
				break;
			case VgGc.RECT:
				gc.rect(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
				break;
			case VgGc.CLOSE_PATH:
				gc.closePath();
				break;
			case VgGc.FILL:
				gc.fill(in.readInt());
				break;
			case VgGc.STROKE: {
				final int color = in.readInt();
				final float width = in.readFloat();
				final int cap = in.readUnsignedByte();
				gc.stroke(color, new StrokeAttrs(width, cap, in.readUnsignedByte()));
				break;
			}
			case VgGc.TEXT: {
				final String text = in.readUTF();
				final float x = in.readFloat(), y = in.readFloat();
				final int color = in.readInt();
				gc.text(text, x, y, color, attrs(in));
				break;
			}
			case VgGc.TEXT_ALIGNED: {
				final String text = in.readUTF();
				final float x = in.readFloat(), y = in.readFloat();
				final int color = in.readInt();
				final int align = in.readUnsignedByte(), baseline = in.readUnsignedByte();
				final float width = in.readFloat();
				gc.text(text, x, y, color, align, baseline, width, attrs(in));
				break;
			}
			case VgGc.IMAGE_DATA: {
				final String id = in.readUTF();
				final byte[] data = new byte[in.readInt()];
				in.readFully(data);
				if (images instanceof ImageDeclarer)
					((ImageDeclarer) images).declareImage(id, new ByteArrayInputStream(data));
				break;
			}
			case VgGc.IMAGE:
				gc.image(in.readUTF(), in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
				break;
			case VgGc.SAVE:
				gc.save();
				break;
			case VgGc.RESTORE:
				gc.restore();
				break;
			case VgGc.TRANSLATE:
				gc.translate(in.readFloat(), in.readFloat());
				break;
			case VgGc.ROTATE:
				gc.rotate(in.readDouble());
				break;
			case VgGc.SCALE:
				gc.scale(in.readFloat(), in.readFloat());
				break;
			case VgGc.TRANSFORM:
				gc.transform(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
				break;
			default:
				throw new IOException("Bad vector graphics op code " + code);
			}
		}
	}
}
