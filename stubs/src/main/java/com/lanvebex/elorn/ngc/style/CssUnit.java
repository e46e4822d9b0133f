// Stand-in for the graphics library's CSS length units (com.lanvebex.elorn.ngc.style).
package com.lanvebex.elorn.ngc.style;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CssUnit {
	private CssUnit() {
	}

	static final Pattern VALUE_UNIT = Pattern.compile("\\s*([-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?)\\s*([a-zA-Z%]*)\\s*");

	/** Size of one unit in points (1/72 inch); CSS px are 1/96 inch. */
	static float pointsPerUnit(String unit) {
		switch (unit.toLowerCase(Locale.ROOT)) {
		case "pt":
			return 1f;
		case "px":
		case "":
			return 0.75f;
		case "in":
			return 72f;
		case "cm":
			return 72f / 2.54f;
		case "mm":
			return 72f / 25.4f;
		case "pc":
			return 12f;
		case "q":
			return 72f / 101.6f;
		default:
			throw new IllegalArgumentException("Unsupported CSS unit " + unit);
		}
	}

	public static float convert(float value, String fromUnit, String toUnit) {
		return value * pointsPerUnit(fromUnit) / pointsPerUnit(toUnit);
	}

	/**
	 * Parses a length such as "12px" or "3.5cm" into the given unit; a value without a unit is
	 * taken as already in that unit.
	 */
	public static float parseValueUnit(String text, String unit) {
		final Matcher m = VALUE_UNIT.matcher(text);
		if (!m.matches())
			throw new IllegalArgumentException("Not a CSS length: " + text);
		final float value = Float.parseFloat(m.group(1));
		return m.group(2).isEmpty() ? value : convert(value, m.group(2), unit);
	}
}
