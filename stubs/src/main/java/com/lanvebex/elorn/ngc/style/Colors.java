// Stand-in for the graphics library's colour helpers (com.lanvebex.elorn.ngc.style). Colours are
// int 0xRRGGBB.
package com.lanvebex.elorn.ngc.style;

public final class Colors {
	private Colors() {
	}

	public static int toRGBInteger(int r, int g, int b) {
		return ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);
	}

	public static String toHex(int rgb) {
		return String.format("#%06x", rgb & 0xFFFFFF);
	}
}
