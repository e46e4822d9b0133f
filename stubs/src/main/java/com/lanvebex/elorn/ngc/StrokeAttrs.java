// Stand-in for the graphics library's stroke attributes (com.lanvebex.elorn.ngc).
package com.lanvebex.elorn.ngc;

import java.awt.BasicStroke;

public class StrokeAttrs {
	/** Line caps: 0 butt, 1 round, 2 square. */
	public static final int CAP_BUTT = 0, CAP_ROUND = 1, CAP_SQUARE = 2;
	/** Line joins: 0 miter, 1 round, 2 bevel. */
	public static final int JOIN_MITER = 0, JOIN_ROUND = 1, JOIN_BEVEL = 2;

	public final float width;
	public final int cap;
	public final int join;

	public StrokeAttrs(float width, int cap, int join) {
		this.width = width;
		this.cap = cap;
		this.join = join;
	}

	public BasicStroke toAwt(float scale) {
		final int awtCap = cap == CAP_ROUND ? BasicStroke.CAP_ROUND : cap == CAP_SQUARE ? BasicStroke.CAP_SQUARE : BasicStroke.CAP_BUTT;
		final int awtJoin = join == JOIN_ROUND ? BasicStroke.JOIN_ROUND : join == JOIN_BEVEL ? BasicStroke.JOIN_BEVEL : BasicStroke.JOIN_MITER;
		return new BasicStroke(width * scale, awtCap, awtJoin);
	}
}
