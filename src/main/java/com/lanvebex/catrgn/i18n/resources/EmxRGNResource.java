/*
 * Names the emxRGNStringResource bundle and accepts every key, including null, because accept
 * never reads its argument.
 */
package com.lanvebex.catrgn.i18n.resources;

import com.lanvebex.catrgn.i18n.spi.I18nResource;

public class EmxRGNResource implements I18nResource {
	private static final long serialVersionUID = -600847513902404570L;

	@Override
	public String getName() {
		return "emxRGNStringResource";
	}

	@Override
	public boolean accept(String name) {
		return true;
	}
}
