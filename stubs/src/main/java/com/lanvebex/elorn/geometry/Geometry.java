// Stand-in for the graphics library's geometry helpers (com.lanvebex.elorn.geometry), not served
// by any package: rectangles are float[4] {minX, minY, maxX, maxY}.
package com.lanvebex.elorn.geometry;

public final class Geometry {

	private Geometry() {
	}

	/** Makes the rectangle empty: any merge then sets it to the merged point or rectangle. */
	public static float[] setNullRectangle(float[] rect) {
		rect[0] = Float.POSITIVE_INFINITY;
		rect[1] = Float.POSITIVE_INFINITY;
		rect[2] = Float.NEGATIVE_INFINITY;
		rect[3] = Float.NEGATIVE_INFINITY;
		return rect;
	}

	public static boolean isNullRectangle(float[] rect) {
		return rect[0] > rect[2] || rect[1] > rect[3];
	}

	public static float[] rectangleMergeWithPoint(float[] rect, float x, float y) {
		rect[0] = Math.min(rect[0], x);
		rect[1] = Math.min(rect[1], y);
		rect[2] = Math.max(rect[2], x);
		rect[3] = Math.max(rect[3], y);
		return rect;
	}

	/** Merges the points given as x, y pairs. */
	public static float[] rectangleMergeWithPoints(float[] rect, float[] points) {
		for (int i = 0; i + 1 < points.length; i += 2)
			rectangleMergeWithPoint(rect, points[i], points[i + 1]);
		return rect;
	}

	public static float[] rectangleMergeWithRectangle(float[] rect, float[] other) {
		if (other == null || isNullRectangle(other))
			return rect;
		rectangleMergeWithPoint(rect, other[0], other[1]);
		return rectangleMergeWithPoint(rect, other[2], other[3]);
	}
}
