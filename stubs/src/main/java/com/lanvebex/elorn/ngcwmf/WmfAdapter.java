// Stand-in for the graphics library's WMF support (com.lanvebex.elorn.ngcwmf): receives what
// WmfReader reads; every method does nothing unless overridden.
package com.lanvebex.elorn.ngcwmf;

public class WmfAdapter {
	public void handlePlaceable(int key, int handle, int left, int top, int right, int bottom, int inch, int reserved) {
	}

	public void handleHeader(int level, int headerSize, int format, int version, int wsize, int maxRecord, int maxIncrement) {
	}

	public void setWindowExtEx(int width, int height) {
	}

	/** Any other record: its function number and parameter words. */
	public void record(int function, short[] params) {
	}
}
