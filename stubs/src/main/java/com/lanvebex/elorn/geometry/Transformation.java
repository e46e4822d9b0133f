// Stand-in for the graphics library's affine transformations (com.lanvebex.elorn.geometry), not
// served by any package. A transformation is float[6] {a, b, c, d, e, f}:
// x' = a*x + c*y + e, y' = b*x + d*y + f (the order of a canvas transform call).
package com.lanvebex.elorn.geometry;

public final class Transformation {

	private Transformation() {
	}

	/**
	 * The transformation that maps the rectangle src {x0, y0, x1, y1} onto dst {X0, Y0, X1, Y1}
	 * corner to corner (a reversed axis in dst flips the picture).
	 */
	public static float[] create(float[] src, float[] dst) {
		final float sx = (dst[2] - dst[0]) / (src[2] - src[0]);
		final float sy = (dst[3] - dst[1]) / (src[3] - src[1]);
		return new float[] { sx, 0, 0, sy, dst[0] - src[0] * sx, dst[1] - src[1] * sy };
	}

	public static float[] createRotation(double angle) {
		final float cos = (float) Math.cos(angle);
		final float sin = (float) Math.sin(angle);
		return new float[] { cos, sin, -sin, cos, 0, 0 };
	}

	public static float transformX(float[] t, float x, float y) {
		return t[0] * x + t[2] * y + t[4];
	}

	public static float transformY(float[] t, float x, float y) {
		return t[1] * x + t[3] * y + t[5];
	}

	/** Transforms the x, y pairs of src into dst and returns dst. */
	public static float[] transform(float[] t, float[] src, float[] dst) {
		for (int i = 0; i + 1 < src.length; i += 2) {
			final float x = src[i];
			final float y = src[i + 1];
			dst[i] = transformX(t, x, y);
			dst[i + 1] = transformY(t, x, y);
		}
		return dst;
	}
}
