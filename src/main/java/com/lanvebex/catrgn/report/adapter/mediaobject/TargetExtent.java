/*
 * Holds a width and height in twips, built from other units by the static factories and scaled to
 * fit a bounding box by fitExtent. Each conversion multiplies by a float factor and truncates to
 * int, and every result goes through the constructor, which logs non-positive sizes.
 */
package com.lanvebex.catrgn.report.adapter.mediaobject;

import com.lanvebex.catrgn.pervasive.log.Logger;

import java.util.Objects;

public class TargetExtent  {
	public TargetExtent(int width, int height) {
		this.twipsWidth = width;
		this.twipsHeight = height;
		if (width <=0 || height <= 0)
			Logger.error("Invalid target extent", this, new RuntimeException("Invalid target extent"));
	}
	final public int twipsWidth;
	final public int twipsHeight;

	public static TargetExtent fromSource(SourceExtent se) {
		return fromSource(se, DEFAULT_DPI);
	}
	
	public static TargetExtent fromSource(SourceExtent se, int dpi) {
		return fromInches(se.logicWidth, se.logicHeight, dpi);
	}
	
	public static final int DEFAULT_PPI = 72;
	public static final int DEFAULT_DPI = 96;
	public static final int TWIPS_PER_INCH = 1440;
	public static final float TWIPS_PER_MILLIMETERS = 56.692913F;
	
	/**
	 * The factor is TWIPS_PER_INCH over dpi; at the default 96 it is 15, so a 640 by 480 source
	 * gives 9600 by 7200 twips.
	 */
	public static TargetExtent fromInches(final int inchWidth, final int inchHeight, int dpi) {
		final float factor = (float)TWIPS_PER_INCH / (float)dpi;
		return new TargetExtent( (int)((float)inchWidth * factor),  (int)((float)inchHeight * factor));
	}


	/**
	 * Divides TWIPS_PER_MILLIMETERS by mmPerDPI; with mmPerDPI 1, 100 by 50 gives 5669 by 2834
	 * twips after truncation.
	 */
	public static TargetExtent fromMillimeters(final int mmWidth, final int mmHeight, final int mmPerDPI) {
		final float factor = TWIPS_PER_MILLIMETERS / (float)mmPerDPI;
		return new TargetExtent( (int)((float)mmWidth * factor),  (int)((float)mmHeight * factor));
	}
	
	public static TargetExtent fitExtent(final TargetExtent e, final int maxWidth, final int maxHeight) {
		return fitExtent(e.twipsWidth, e.twipsHeight, maxWidth, maxHeight);
	}

	/**
	 * Only shrinks: when either side exceeds its limit, both are scaled by the smaller ratio,
	 * keeping the aspect; 2000 by 1000 in a 1000 by 1000 box uses 0.5 and gives 1000 by 500, while
	 * sizes already within the box return unchanged.
	 */
	public static TargetExtent fitExtent(final int width, final int height, final int maxWidth, final int maxHeight) {
		int resultWidth = width;
		int resultHeight = height;
		
		if (resultWidth > maxWidth  || resultHeight > maxHeight ) {
			final float factor = Math.min((float)maxWidth / (float)resultWidth, (float)maxHeight / (float)resultHeight);			
			resultWidth = (int)((float)resultWidth * factor);
			resultHeight = (int)((float)resultHeight * factor);
		}
		return new TargetExtent(resultWidth, resultHeight);
	}
	
	@Override
	public String toString() {
		return "TargetExtent(w:" + twipsWidth + "twips,h:" + twipsHeight +"twips)";
	}

	@Override
	public int hashCode() {
		return Objects.hash(twipsWidth, twipsHeight);
	}

	@Override
	public boolean equals(final Object o) {
		if (o == this) {
			return true;
		}
		if (o == null || (!(o instanceof TargetExtent))) {
			return false;
		}
		final TargetExtent thatTargetExtent = (TargetExtent) o;
		return thatTargetExtent.twipsWidth == twipsWidth &&
				thatTargetExtent.twipsHeight == twipsHeight;
	}

}
