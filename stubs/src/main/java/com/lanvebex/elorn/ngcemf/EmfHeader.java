// Stand-in for the graphics library's EMF support (com.lanvebex.elorn.ngcemf): the EMR_HEADER
// record's bounds (device units) and frame (0.01 mm), each {left, top, right, bottom}.
package com.lanvebex.elorn.ngcemf;

public class EmfHeader {
	public final int[] bounds;
	public final int[] frame;

	public EmfHeader(int[] bounds, int[] frame) {
		this.bounds = bounds;
		this.frame = frame;
	}
}
