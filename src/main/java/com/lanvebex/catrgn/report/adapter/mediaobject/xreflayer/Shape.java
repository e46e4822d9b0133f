package com.lanvebex.catrgn.report.adapter.mediaobject.xreflayer;

/**
 * Shape of a hot spot of the link.
 *<br>
 * Interpretation of points field depends on shape value.
 */
public enum Shape {
	/**
	 * Each constant sets how a Hyperlink's points array is read, so reordering or renaming changes
	 * that reading.
	 */
	Rectangle,
	Polyline,
	Polygon
}
