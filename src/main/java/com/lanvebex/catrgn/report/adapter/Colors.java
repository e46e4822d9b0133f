package com.lanvebex.catrgn.report.adapter;

import com.lanvebex.elorn.ngc.style.CssNamedColor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * This class contains all color utilities
 *
 */
public class Colors {
	
	/**
	 * Keyed by enum constant name, so lookups work only when the constant names match the
	 * lowercased input.
	 */
	public static final Map<String, CssNamedColor> STANDARD_COLORS = initStandardColorMap();

	static Map<String, CssNamedColor> initStandardColorMap() {
		Map<String, CssNamedColor> m = new HashMap<>();
		for (CssNamedColor color : CssNamedColor.values())
			m.put(color.name(), color);
		return Collections.unmodifiableMap(m);
	}

	/**
	 * Parse either a hex RGB color code in the form '#rrggbb' or a standard color code and return its RGB value
	 */
	public static int parseString(String str) {
		// Only the seven-character '#rrggbb' form is treated as hex; '#rgb' falls through to the
		// named lookup and fails. For example '#ff0000' gives 0xFF0000.
		if (str.length() == 7 && str.charAt(0) == '#')
			return Integer.parseInt(str.substring(1), 16);
		// Named colors are matched case-insensitively by lowercasing the input; an unknown name
		// throws NoSuchElementException.
		final CssNamedColor c = STANDARD_COLORS.get(str.toLowerCase());
		if (c == null)
			throw new NoSuchElementException("Color " + str + " not found");
		return c.rgb;
	}
}
