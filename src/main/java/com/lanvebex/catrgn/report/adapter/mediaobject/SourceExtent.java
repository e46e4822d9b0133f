/*
 * Holds a width and height in logical units, compared by value.
 */
package com.lanvebex.catrgn.report.adapter.mediaobject;

import com.lanvebex.catrgn.pervasive.log.Logger;

import java.util.Objects;

public class SourceExtent  {
	public SourceExtent(int width, int height) {
		this.logicWidth = width;
		this.logicHeight = height;
		// Non-positive sizes are only logged with a stack trace; the object is still built with
		// those values.
		if (width <=0 || height <= 0)
			Logger.error("Invalid source extent", this, new RuntimeException("Invalid source extent"));
		
	}
	final public int logicWidth;
	final public int logicHeight;
	
	@Override
	public String toString() {
		return "SourceExtent(w:" + logicWidth + ",h:" + logicHeight +")";
	}

	@Override
	public int hashCode() {
		// Consistent with equals, which compares both sizes, e.g. (640,480) equals another
		// (640,480) but not (480,640).
		return Objects.hash(logicWidth, logicHeight);
	}

	@Override
	public boolean equals(final Object o) {
		if (o == this) {
			return true;
		}
		if (o == null || (!(o instanceof SourceExtent))) {
			return false;
		}
		final SourceExtent thatSourceExtent = (SourceExtent) o;
		return thatSourceExtent.logicWidth == logicWidth &&
				thatSourceExtent.logicHeight == logicHeight;
	}

}
