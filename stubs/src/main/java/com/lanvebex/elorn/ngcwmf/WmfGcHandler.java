// Stand-in for the graphics library's WMF player (com.lanvebex.elorn.ngcwmf). No served package
// renders WMF drawing records, so this plain stand-in works out the picture's extent (placeable
// header or window extent) into bounds and ignores the drawing records.
package com.lanvebex.elorn.ngcwmf;

import com.lanvebex.elorn.ngc.Gc;
import com.lanvebex.elorn.ngc.ImageResolver;

public class WmfGcHandler extends WmfAdapter {
	final Gc gc;
	final ImageResolver resolver;
	/** Picture bounds {minX, minY, maxX, maxY} in logical units. */
	public float[] bounds = { 0, 0, 0, 0 };
	boolean dimensionsKnown = false;

	public WmfGcHandler(Gc gc, ImageResolver resolver) {
		this.gc = gc;
		this.resolver = resolver;
	}

	/** Sets the logical size; the size in twips is the one the picture is shown at. */
	public void initializeDimensions(int logicWidth, int logicHeight, int twipsWidth, int twipsHeight) {
		bounds = new float[] { 0, 0, logicWidth, logicHeight };
		dimensionsKnown = true;
	}

	@Override
	public void handlePlaceable(int key, int handle, int left, int top, int right, int bottom, int inch, int reserved) {
		if (!dimensionsKnown) {
			bounds = new float[] { left, top, right, bottom };
			dimensionsKnown = true;
		}
	}

	@Override
	public void setWindowExtEx(int width, int height) {
		if (!dimensionsKnown) {
			bounds = new float[] { 0, 0, width, height };
			dimensionsKnown = true;
		}
	}
}
