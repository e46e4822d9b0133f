/*
 * Registers the SEV string resource under the bundle name that I18nSevUtil uses, and accepts every
 * locale.
 */
package com.lanvebex.catrgn.i18n.resources;

import com.lanvebex.catrgn.i18n.spi.I18nResource;

public class EmxSevRGNResource implements I18nResource {
	private static final long serialVersionUID = -992326537310262573L;
	@Override
	public String getName() {
		return "emxRGNSEVStringResource";
	}
	@Override
	public boolean accept(String locale) {
		return true;
	}
}
